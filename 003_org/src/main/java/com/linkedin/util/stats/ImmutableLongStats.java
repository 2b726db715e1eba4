/*
 * Carries one finished set of sample statistics in final fields set once by the constructor; the
 * getters hand them back unchanged and toString joins them into one line. The no-arg constructor
 * delegates with every value zero, and LongTracking.getStats returns that form when it holds no
 * samples, so a count of 0 means the other values carry nothing.
 */
package com.linkedin.util.stats;

/**
 * A fixed set of {@link LongStats}; the no-arg form stands for no samples, all zero.
 */
public class ImmutableLongStats implements LongStats
{
  private final int _count;
  private final double _average;
  private final double _standardDeviation;
  private final long _minimum;
  private final long _maximum;
  /**
   * As LongTracking fills them, percentiles are actual sample values at rank ceil(n*p/100): for
   * samples 1..10 the 95% rank is ceil(9.5) = 10, giving 10.
   */
  private final long _50Pct;
  private final long _90Pct;
  private final long _95Pct;
  private final long _99Pct;

  public ImmutableLongStats()
  {
    this(0, 0.0, 0.0, 0L, 0L, 0L, 0L, 0L, 0L);
  }

  /**
   * Arguments are positional: min and max come before the four percentiles, all longs, so swapping
   * two of them still compiles.
   */
  public ImmutableLongStats(int count, double average, double standardDeviation, long minimum, long maximum,
                            long pct50, long pct90, long pct95, long pct99)
  {
    _count = count;
    _average = average;
    _standardDeviation = standardDeviation;
    _minimum = minimum;
    _maximum = maximum;
    _50Pct = pct50;
    _90Pct = pct90;
    _95Pct = pct95;
    _99Pct = pct99;
  }

  public int getCount()
  {
    return _count;
  }

  public double getAverage()
  {
    return _average;
  }

  public double getStandardDeviation()
  {
    return _standardDeviation;
  }

  public long getMinimum()
  {
    return _minimum;
  }

  public long getMaximum()
  {
    return _maximum;
  }

  public long get50Pct()
  {
    return _50Pct;
  }

  public long get90Pct()
  {
    return _90Pct;
  }

  public long get95Pct()
  {
    return _95Pct;
  }

  public long get99Pct()
  {
    return _99Pct;
  }

  @Override
  public String toString()
  {
    return "count=" + _count + ", min=" + _minimum + ", max=" + _maximum + ", avg=" + _average +
      ", stdev=" + _standardDeviation + ", 50Pct=" + _50Pct + ", 90Pct=" + _90Pct +
      ", 95Pct=" + _95Pct + ", 99Pct=" + _99Pct;
  }
}
