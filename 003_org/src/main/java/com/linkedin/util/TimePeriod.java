package com.linkedin.util;

import java.util.concurrent.TimeUnit;

/**
 * This class encapsulates a length of time and the units in which that length is expressed.
 */
public class TimePeriod
{

  /**
   * Size is not checked, so zero and negative values are kept.
   */
  private final long _size;
  private final TimeUnit _unit;

  /**
   * Constructs a TimePeriod from it size and units.
   *
   * @param size the size of the time period
   * @param unit the unit
   */
  public TimePeriod(long size, TimeUnit unit)
  {
    _size = size;
    _unit = unit;
  }

  /**
   * Returns the size of the time period.
   *
   * @return the size of the time period.
   */
  public long getSize()
  {
    return _size;
  }

  /**
   * Returns the units of the time period.
   *
   * @return the units of the time period.
   */
  public TimeUnit getUnit()
  {
    return _unit;
  }

  /**
   * Converts the time period into milliseconds.
   *
   * @return the time period in millliseconds.
   */
  public long toMillis()
  {
    // TimeUnit conversion saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
    return getUnit().toMillis(getSize());
  }

  /**
   * Converts the time period into nanoseconds.
   *
   * @return the time period in nanoseconds.
   */
  public long toNanos()
  {
    return getUnit().toNanos(getSize());
  }

  // toString for debugging.
  @Override
  public String toString()
  {
    return "TimePeriod(" + getSize() + " " + getUnit() + ")";
  }
}
