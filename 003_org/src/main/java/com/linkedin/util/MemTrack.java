package com.linkedin.util;

/**
 * This class allows you to track memory used by an algorithm, providing the
 * means to compare real memory usage differences. Before each measurement a
 * number of garbage collections are requested, so measuring is slow.
 * <p>
 * 
 * This class is not thread safe!!
 * <p>
 * 
 * Example usage checking out what a BitSet class does: <code>
 * 
 *    MemTrack mt = new MemTrack();
 * 
 *    BitSet b0 = new BitSet();
 *    mt.getFreeMemDelta(); // record memory consumption.
 * 
 *    for (int i = 0; i &lt; 256000000; i++) { 
 *        b0.set(i); 
 *    }
 * 
 *    mt.getFreeMemDelta(); // memory taken by the bit array.
 *    ...
 * </code>
 */

public class MemTrack
{
  /** Default number of system.gc() calls to perform when trying to minimize the amount
   *  of garbage in memory.
   */
  public final static int DEFAULT_NUM_GARBAGE_COLLECTS = 3;

  /** Number of `System.gc()' hints to send to the JVM for free memory grabs. */
  private final int _numGarbageCollects;

  /** Free memory at creation time. */
  private final long _freeMemoryAtCreation;

  /** Free memory at last call or creation time (if never checked). */
  private long _freeMemoryAtLastMark;

  /**
   * Create a new MemTrack object; sets the internal bookmark to the marker
   * time: create time. Uses the default number calls to
   * {@link System#gc()}
   */
  public MemTrack()
  {
    this(DEFAULT_NUM_GARBAGE_COLLECTS);

  }
  
  /**
   * Create a new MemTrack object; sets the internal bookmark to the marker
   * time: create time.
   * @param numGarbageCollects the number of calls to {@link System#gc()}. in order to
   * compute the "true" amount of free memory.
   * 
   */
  public MemTrack(int numGarbageCollects)
  {
    // Must be set before internalGetFreeMemory runs, since that loop reads it. Otherwise no
    // collections would be requested at creation.
    _numGarbageCollects = numGarbageCollects;
    long freeMem = internalGetFreeMemory();
    _freeMemoryAtCreation = freeMem;
    _freeMemoryAtLastMark = freeMem;
  }

  /**
   * Calculates the difference between the last calculation. Consequently,
   * this instances getFreeMemDelta() acts like a "get and set." That is, the
   * base line is kept as the last invocation time.
   * 
   * @return the difference in free memory from the last time it was called
   *         (or from the objects create time if it was never called before).
   */
  public long getFreeMemDelta()
  {
    long freeMem = internalGetFreeMemory();
    // Allocation shows up as a negative delta. For example, 100 MB free at the last mark and 60 MB
    // free now gives -40 MB.
    long delta = freeMem - _freeMemoryAtLastMark;
    _freeMemoryAtLastMark = freeMem;
    return delta;
  }

  /**
   * Returns the amount of free memory, in bytes, after requesting the
   * configured number of garbage collections.
   * 
   * @return free memory hint in bytes, according to Runtime.freeMemory().
   */
  private long internalGetFreeMemory()
  {
    for (int i = 0; i < _numGarbageCollects; i++)
    {
      // System.gc() is only a request. A count of 0 or less skips it entirely.
      System.gc();
    }

    // freeMemory is relative to the current heap size, which may change between marks.
    return Runtime.getRuntime().freeMemory();
  }
}
