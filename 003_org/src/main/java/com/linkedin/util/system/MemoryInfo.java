/*
 * Captures one immutable snapshot of the JVM's total, free and max memory figures from Runtime, in
 * bytes, and formats them with used memory derived as total minus free.
 */
package com.linkedin.util.system;

import org.lorleto.util.MemorySize;

public class MemoryInfo
{
  private final long _totalMemory;
  private final long _freeMemory;
  private final long _maxMemory;

  /**
   * Parameter order is free, max, total, unlike the field order, so positional callers must match
   * it.
   */
  public MemoryInfo(long freeMemory, long maxMemory, long totalMemory)
  {
    _freeMemory = freeMemory;
    _maxMemory = maxMemory;
    _totalMemory = totalMemory;
  }

  public long getFreeMemory()
  {
    return _freeMemory;
  }

  public long getMaxMemory()
  {
    return _maxMemory;
  }

  public long getTotalMemory()
  {
    return _totalMemory;
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();

    sb.append("Memory information: ");
    sb.append("total=").append(new MemorySize(_totalMemory)).append("; ");
    sb.append("free=").append(new MemorySize(_freeMemory)).append("; ");
    sb.append("used=").append(new MemorySize(_totalMemory - _freeMemory)).append("; ");
    sb.append("max=").append(new MemorySize(_maxMemory));

    return sb.toString();
  }

  public static MemoryInfo getMemoryInfo()
  {
    return getMemoryInfo(0);
  }

  public static MemoryInfo getMemoryInfo(int numGarbageCollects)
  {
    // A zero or negative count skips collection, and System.gc only requests a collection before
    // the figures are read.
    for(int i = 0; i < numGarbageCollects; i++)
    {
      System.gc();
    }

    Runtime runtime = Runtime.getRuntime();
    return new MemoryInfo(runtime.freeMemory(),
                          runtime.maxMemory(),
                          runtime.totalMemory());
  }
}
