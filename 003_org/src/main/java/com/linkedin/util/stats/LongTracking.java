package com.linkedin.util.stats;

import java.util.Arrays;

/**
 * Collects long samples and gives their {@link LongStats}. Not synchronized: callers lock around
 * it.
 */
public class LongTracking
{
  private long[] _values = new long[16];
  private int _count;

  public void addValue(long value)
  {
    if (_count == _values.length)
    {
      _values = Arrays.copyOf(_values, _count * 2);
    }
    _values[_count++] = value;
  }

  public void reset()
  {
    _count = 0;
  }

  /**
   * The percentiles are the samples at that rank: the 90% value of 1..10 is 9.
   */
  public LongStats getStats()
  {
    if (_count == 0)
    {
      return new ImmutableLongStats();
    }
    long[] sorted = Arrays.copyOf(_values, _count);
    Arrays.sort(sorted);
    double sum = 0;
    for (long v : sorted)
    {
      sum += v;
    }
    double average = sum / _count;
    double squares = 0;
    for (long v : sorted)
    {
      squares += (v - average) * (v - average);
    }
    return new ImmutableLongStats(_count, average, Math.sqrt(squares / _count), sorted[0], sorted[_count - 1],
                                  pct(sorted, 50), pct(sorted, 90), pct(sorted, 95), pct(sorted, 99));
  }

  private static long pct(long[] sorted, int pct)
  {
    int rank = (int) Math.ceil(sorted.length * pct / 100.0);
    return sorted[Math.max(0, rank - 1)];
  }
}
