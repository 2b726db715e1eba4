package com.linkedin.util;

import org.lorleto.util.clock.Timespan;

/**
 * A class that helps with checking if time has expired.
 *
 */
public class Refresher
{
  private long _lastRefreshed;
  private long _refresherPause;

  public Refresher(Timespan refreshAfterTimespan)
  {
    this(refreshAfterTimespan.getDurationInMilliseconds());
  }

  /**
   *
   * @param refreshAfterMillis The amount of time to wait before the next refresh is allowed
   */
  public Refresher(long refreshAfterMillis)
  {
    if (refreshAfterMillis < 0)
    {
      throw new IllegalArgumentException("Refresh check interval must be positive");
    }
    _refresherPause = refreshAfterMillis;
    // Backdating by two pauses makes the first refresh() return true. With a pause of 1000 at time
    // t, the field holds t - 2000, and t > t - 1000.
    _lastRefreshed = System.currentTimeMillis() - (2 * _refresherPause);
  }

  public boolean refresh()
  {
    boolean result = false;
    // A zero pause, which the constructor accepts, makes refresh() always return false.
    if (_refresherPause > 0)
    {
      long now = System.currentTimeMillis();
      if (now > _lastRefreshed + _refresherPause)
      {
        _lastRefreshed = now;
        result = true;
      }
    }
    return result;
  }
}
