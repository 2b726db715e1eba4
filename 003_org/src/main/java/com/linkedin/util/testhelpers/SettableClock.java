package com.linkedin.util.testhelpers;

import org.lorleto.util.clock.BaseClock;
import org.lorleto.util.clock.Timespan;

/**
 * A clock for tests: it stands still until it is set or moved.
 */
public class SettableClock extends BaseClock
{
  private static final long serialVersionUID = 1L;

  private volatile long _currentTimeMillis;

  /**
   * Starts at the system time.
   */
  public SettableClock()
  {
    this(System.currentTimeMillis());
  }

  /**
   * The time goes through setCurrentTimeMillis, so a subclass's rounding applies from the start.
   */
  public SettableClock(long currentTimeMillis)
  {
    setCurrentTimeMillis(currentTimeMillis);
  }

  @Override
  public long currentTimeMillis()
  {
    return _currentTimeMillis;
  }

  public void setCurrentTimeMillis(long currentTimeMillis)
  {
    _currentTimeMillis = currentTimeMillis;
  }

  public void addDuration(Timespan duration)
  {
    setCurrentTimeMillis(_currentTimeMillis + duration.getDurationInMilliseconds());
  }

  public void subtractDuration(Timespan duration)
  {
    setCurrentTimeMillis(_currentTimeMillis - duration.getDurationInMilliseconds());
  }
}
