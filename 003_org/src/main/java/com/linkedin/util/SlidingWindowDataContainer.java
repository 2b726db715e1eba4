package com.linkedin.util;

import java.lang.reflect.Array;
import java.util.Date;

import org.lorleto.util.clock.Timespan;

/**
 * A data container implementation that allows elements to be placed in sequential time slots (aka "slots") that span a
 * fixed time window.  Puts are timestamp-based and the time slots are determined by the timestamps of the first put and
 * the slot size.  Gets are based on timestamp, or the position in the sliding window (the sliding window is a fixed size
 * data container with slots meant to be filled over time).
 * <p/>
 * The datastructure maintains a rolling set of time slots. Time slots are of a fixed size (see slotSize parameter on
 * <code>SlidingWindowDataContainer</code> constructor). Resolution of time within timeframes is not accounted for.
 * <p/>
 * This implementation is synchronized, so all access to elements stored in the container is synchronized to it.
 *
 * <code>T</code> - the type of elements in the data container
 */
public class SlidingWindowDataContainer<T>
{
  /**
   * Upper bound on the slot count, checked before the count is cast to int and used as the array
   * length.
   */
  private static final int MAX_NUM_SLOTS = 50000;

  /**
   * Circular buffer: _firstEntryIdx holds the oldest slot, and later slots follow it modulo the
   * array length.
   */
  private final T[] _data;
  private final Timespan _slidingWindowSize;
  private final Timespan _slotSize;

  // only keep tabs for first entry ts and idx
  private int _firstEntryIdx = -1;
  /**
   * Start time of the slot at _firstEntryIdx. The first put sets it, and it moves forward when a
   * put lands past the window end. A _firstEntryIdx of -1 marks an empty container.
   */
  private long _firstEntryTs;

  /**
   * Constructor for SlidingWindowDataContainer.
   *
   * @param type the type of elements stored in this container
   * @param slidingWindowSize the sliding window's size
   * @param slotSize each timeframe within the sliding window represents slotSize worth of time and is assigned to hold
   * a single object of type T (held in a T[])
   */
  @SuppressWarnings("unchecked")
  public SlidingWindowDataContainer(Class<T> type, Timespan slidingWindowSize, Timespan slotSize)
  {
    // Rejects a slot longer than the window, which would leave zero slots.
    if (slidingWindowSize.compareTo(slotSize) < 0)
    {
      // window should be greater than or equal to slot size
      throw new IllegalArgumentException("window size: " + slidingWindowSize +
                                         " should be >= slot size: " + slotSize);
    }

    long slidingWindowSizeInMs = slidingWindowSize.getDurationInMilliseconds();
    long slotSizeInMs = slotSize.getDurationInMilliseconds();
    // The window must hold a whole number of slots, e.g. 60000 ms with 1000 ms slots gives 60
    // slots.
    if (slidingWindowSizeInMs % slotSizeInMs != 0)
    {
      // window size should be an integer multiple of slot size
      throw new IllegalArgumentException("window size: " + slidingWindowSize +
                                         " should be divisble by slot size: " + slotSize);
    }

    if (slidingWindowSizeInMs <= 0)
    {
      throw new IllegalArgumentException("window size: " + slidingWindowSize +
                                         " should be positive");
    }

    if (slotSizeInMs <= 0)
    {
      throw new IllegalArgumentException("window slot size: " + slotSize +
                                         " should be positive");
    }

    // Checked on the long quotient, so the int cast below cannot overflow.
    if ((slidingWindowSizeInMs/slotSizeInMs) > MAX_NUM_SLOTS)
    {
      throw new IllegalArgumentException("num slots to support sliding window size " +
                                         slidingWindowSize +
                                         " and slot size " +
                                         slotSize +
                                         " is too large");
    }

    int numSlots = (int)(slidingWindowSizeInMs/slotSizeInMs);

    // Array.newInstance builds an array of the real element type, so _data can be handed out as a
    // T[] of that type.
    _data = (T[])Array.newInstance(type, numSlots);

    _slidingWindowSize = slidingWindowSize;
    _slotSize = slotSize;
  }

  /**
   * Places an object in a timeframe within the sliding window associated with the current time.  If an object already
   * resides in the timeframe, the object is replaced by the argument.  If the current time precedes the start
   * (sliding window) time (which is equal to the timestamp of the first entry placed in the container), a
   * RuntimeException is thrown.
   *
   * @param o the object
   *
   * @return the previous object in this timeframe
   */
  public T put(T o)
  {
    return put(o, System.currentTimeMillis());
  }

  /**
   * Places an object in a timeframe within the sliding window associated with the timestamp (ts).  If an object already
   * resides in the timeframe, the object is replaced by the argument.  If the argument ts precedes the start
   * (sliding window) time (which is equal to the timestamp of the first entry placed in the container), a
   * RuntimeException is thrown.
   *
   * @param o the object
   * @param ts the timestamp
   *
   * @return the previous object in this timeframe
   */
  public T put(T o, Date ts)
  {
    return put(o, ts.getTime());
  }

  /**
   * Places an object in a timeframe within the sliding window associated with the timestamp (ts).  If an object already
   * resides in the timeframe, the object is replaced by the argument.  If the argument ts precedes the start
   * (sliding window) time (which is equal to the timestamp of the first entry placed in the container), a
   * RuntimeException is thrown.
   *
   * @param o the object
   * @param ts the timestamp
   *
   * @return the previous object in this timeframe
   */
  public synchronized T put(T o, long ts)
  {
    // The first put fixes the window start: its ts becomes the start time and its object goes in
    // slot 0.
    if (_firstEntryIdx == -1)
    {
      // sliding window empty
      _data[0] = o;
      _firstEntryIdx = 0;
      _firstEntryTs = ts;
      return null;
    }

    // Puts before the window start are rejected, not dropped.
    if (ts < _firstEntryTs)
    {
      throw new RuntimeException("Invalid ts: attempted to place an entry in the sliding window (ts: " +
                                 ts +
                                 ") prior to sliding window start time (ts: " +
                                 _firstEntryTs +
                                 ")");
    }

    // shift: delta/timeframe is the number of end-domain slots to shift to insert entry
    int deltaInSlots = (int)((ts-_firstEntryTs)/_slotSize.getDurationInMilliseconds());
    // Example with 5 slots of 1000 ms and start 10000 at index 0: ts 13500 gives delta 3 and
    // position 3.
    int posToInsert = (_firstEntryIdx + deltaInSlots) % _data.length;

    T old = null;
    // Here ts lies past the window end, so the window moves forward until ts falls in its last
    // slot, and null is returned. A jump of at least 2*length-1 slots clears every slot; otherwise
    // only the slots from the old first index up to the insert position are cleared.
    if (deltaInSlots >= _data.length)
    {
      // ts > current end ts

      // Two cases:
      // (1) if sufficient [i.e. (2*_data.length)-1] ts elapsed to invalidate entire sliding window then clear entire window,
      // (2) otherwise, clear only the appropriate slots.

      if (deltaInSlots >= ((2*_data.length)-1))
      {
        // case (1)
        reset(0, _data.length);
      }
      else
      {
        // case (2)
        reset(_firstEntryIdx, posToInsert);
      }
      // new start time offset by delta
      _firstEntryIdx = (posToInsert + 1) % _data.length;
      // The start advances by delta - length + 1 slots. Example: 5 slots of 1000 ms, start 10000
      // at index 0, ts 16000. Delta is 6 and position is 1, so slot 0 is cleared. The new first
      // index is 2 and the new start is 12000, which puts ts at window position 4.
      _firstEntryTs += ((deltaInSlots-_data.length+1)*_slotSize.getDurationInMilliseconds());
    }
    else
    {
      // ts corresponds to a time slot within the existing sliding window
      old = _data[posToInsert];
    }

    // The slot is overwritten in both branches; only a put inside the window returns the replaced
    // object.
    _data[posToInsert] = o;
    return old;
  }

  /**
   * Returns the size (number of time slots/frames) in sliding window.
   *
   * @return the size
   */
  public int getSize()
  {
    // Number of slots, not how many are filled.
    return _data.length;
  }

  /**
   * Returns the object stored at the slot associated with idx (which represents the position in the sliding window). If
   * idx is out of range, null is returned.
   *
   * @param idx the index in the sliding window
   *
   * @return the object, or null
   */
  public synchronized T getAtPos(int idx)
  {
    // idx counts from the oldest slot, so 0 is the window start. Returns null before the first
    // put.
    if (idx < 0 || idx >= _data.length || _firstEntryIdx == -1)
    {
      return null;
    }

    return _data[(_firstEntryIdx + idx) % _data.length];
  }

  /**
   * Returns the object stored at the slot associated with the current time.  If the current time doesn't fall within
   * the sliding window's time range (between the start and end times), null is returned.
   *
   * @return the object, or null
   */
  public T get()
  {
    return get(System.currentTimeMillis());
  }

  /**
   * Returns the object stored at the slot associated with ts.  If ts doesn't fall within the sliding window's time
   * range (between the start and end times), null is returned.
   *
   * @param ts the timestamp
   *
   * @return the object, or null
   */
  public synchronized T get(long ts)
  {
    // The window covers [start, start + slots*slotSize); the end is exclusive.
    if ((ts < _firstEntryTs) ||
        (ts >= (_firstEntryTs+(_data.length*_slotSize.getDurationInMilliseconds()))))
    {
      return null;
    }

    // shift: delta is the number of slots to shift to get entry
    int deltaInSlots = (int)((ts-_firstEntryTs)/_slotSize.getDurationInMilliseconds());
    int posToGet = (_firstEntryIdx + deltaInSlots) % _data.length;

    return _data[posToGet];
  }

  /**
   * Returns the timestamp of the first entry placed on the sliding window.
   *
   * @return the timestamp.
   */
  public synchronized long getFirstEntryTs()
  {
    return _firstEntryTs;
  }

  /**
   * Returns a Date instance representing the timestamp of the first entry placed on the sliding window.
   *
   * @return the Date instance.
   */
  public Date getFirstEntryDate()
  {
    return new Date(getFirstEntryTs());
  }

  /**
   * Returns the last forced sliding window data set.
   *
   * @return the sliding window
   */
  @SuppressWarnings("unchecked")
  public synchronized SlidingWindowData<T> getLastSlidingWindowData()
  {
    // Uses the runtime component type of _data, so the copy has the same array type.
    T[] data = (T[])Array.newInstance(_data.getClass().getComponentType(), _data.length);
    // an empty window has no first entry yet; start at slot 0
    int firstIdx = (_firstEntryIdx == -1) ? 0 : _firstEntryIdx;
    // copy over in chronologically ascending order
    for (int i = 0; i < data.length; ++i)
    {
      // Unrolls the circular buffer so that data[0] is the oldest slot.
      data[i] = _data[(firstIdx + i) % data.length];
    }

    // The array is a fresh copy, so later puts do not change this snapshot. Before any put, the
    // start time passed is 0.
    return new SlidingWindowData<T>(data, _slotSize, _slidingWindowSize, _firstEntryTs);
  }

  /**
   * Returns the sliding window's size.
   *
   * @return the size
   */
  public Timespan getSlidingWindowSize()
  {
    return _slidingWindowSize;
  }

  /**
   * Returns slot size.  Each timeframe within the sliding window represents slotSize worth of time and is assigned to
   * hold a single object of type T (held in a T[]).
   *
   * @return the slot size
   */
  public Timespan getSlotSize()
  {
    return _slotSize;
  }

  /**
   * Clears [beginIdx, endIdx) and wraps past the array end when endIdx < beginIdx. Equal indices
   * clear nothing. Example with 5 slots: reset(3, 1) clears 3, 4 and 0.
   */
  private void reset(int beginIdx, int endIdx)
  {
    if (endIdx < beginIdx)
    {
      for (int i = beginIdx; i < _data.length; ++i)
      {
        _data[i] = null;
      }
      for (int i = 0; i < endIdx; ++i)
      {
        _data[i] = null;
      }
    }
    else
    {
      for (int i = beginIdx; i < endIdx; ++i)
      {
        _data[i] = null;
      }
    }
  }

  /**
   * Inner class that holds a sliding window's data, the window's info (size, slot size), and the window's start time.
   */
  public class SlidingWindowData<T>
  {
    private final T[] _data;
    private final Timespan _slotSize;
    private final Timespan _slidingWindowSize;
    private final long _firstEntryTs;

    /**
     * Keeps the given array reference as is; getData returns that same array.
     */
    public SlidingWindowData(T[] data,
                             Timespan slotSize,
                             Timespan slidingWindowSize,
                             long firstEntryTs)
    {
      _data = data;
      _slotSize = slotSize;
      _slidingWindowSize = slidingWindowSize;
      _firstEntryTs = firstEntryTs;
    }

    public T[] getData()
    {
      return _data;
    }

    public long getFirstEntryTs()
    {
      return _firstEntryTs;
    }

    public Timespan getSlidingWindowSize()
    {
      return _slidingWindowSize;
    }

    public Timespan getSlotSize()
    {
      return _slotSize;
    }
  }
}
