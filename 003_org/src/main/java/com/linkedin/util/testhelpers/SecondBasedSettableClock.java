/*
 * Keeps a settable clock on whole seconds. Times given to the constructor or setter are cut to a
 * multiple of 1000 ms. Durations with a nonzero canonical millisecond part are rejected with
 * IllegalArgumentException.
 */
package com.linkedin.util.testhelpers;

import org.lorleto.util.clock.Timespan;

/**
 * Settable clock that only works with 1 second resolution
 */
public class SecondBasedSettableClock extends SettableClock
{
  /**
   * Default constructor.
   */
  public SecondBasedSettableClock()
  {
    super();
  }

  /**
   * Constructor allowing explicit current time
   */
  public SecondBasedSettableClock(long currentTimeMillis)
  {
    super(discardMilliseconds(currentTimeMillis));
  }
  
  @Override
  public void setCurrentTimeMillis(long currentTimeMillis)
  {
    super.setCurrentTimeMillis(discardMilliseconds(currentTimeMillis));
  }
  
  /**
   * Integer division truncates toward zero, so 1234567 becomes 1234000 and -1500 becomes -1000.
   */
  private static long discardMilliseconds(long currentTimeMillis)
  {
    // Dropping precision to seconds
    return currentTimeMillis / 1000 * 1000;
  }
  
  @Override
  public void addDuration(Timespan duration)
  {
    if (duration.getCanonicalTimespans().get(Timespan.TimeUnit.MILLISECOND).getDuration() != 0)
    {
      throw new IllegalArgumentException(duration + " contains milliseconds");
    }
    super.addDuration(duration);
  }

  @Override
  public void subtractDuration(Timespan duration)
  {
    if (duration.getCanonicalTimespans().get(Timespan.TimeUnit.MILLISECOND).getDuration() != 0)
    {
      throw new IllegalArgumentException(duration + " contains milliseconds");
    }
    super.subtractDuration(duration);
  }
}
