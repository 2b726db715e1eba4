/*
 * Exposes a QueueTracker's statistics as flat getters, reading interval statistics through a
 * short-lived cached snapshot so that a burst of reads costs one getQueueStats call rather than
 * one per getter. The interval getters all share that snapshot, while getInterval, reset and the
 * current-total, last-second, time-since, last-reset and queue-size getters go straight to the
 * tracker. Cache age is measured with the injected Clock.
 */
package com.linkedin.util;

import java.util.Date;

import org.lorleto.util.clock.Clock;
import org.lorleto.util.clock.SystemClock;
import org.lorleto.util.config.ConfigHelper;

public class QueueTrackerInstrumentation implements QueueInstrumentation
{
  /**
   * Cache lifetime, compared against Clock.currentTimeMillis and so in milliseconds.
   */
  public static final long DEFAULT_STATS_CACHE_DURATION = 3;

  public static class Config
  {
    private QueueTracker _queueTracker;
    private Long _statsCacheDuration = DEFAULT_STATS_CACHE_DURATION;
    private Clock _clock = SystemClock.instance();

    public QueueTracker getQueueTracker()
    {
      return ConfigHelper.getRequired(_queueTracker);
    }

    public void setQueueTracker(QueueTracker queueTracker)
    {
      _queueTracker = queueTracker;
    }

    public Long getStatsCacheDuration()
    {
      return ConfigHelper.getRequired(_statsCacheDuration);
    }

    public void setStatsCacheDuration(Long statsCacheDuration)
    {
      _statsCacheDuration = statsCacheDuration;
    }

    public Clock getClock()
    {
      return ConfigHelper.getRequired(_clock);
    }

    public void setClock(Clock clock)
    {
      _clock = clock;
    }
  }

  private final QueueTracker _queueTracker;
  private final long _statsCacheDuration;
  private final Clock _clock;
  /**
   * Written only inside the synchronized getQueueStats; null until the first stats read.
   */
  private QueueTracker.QueueStats _cachedQueueStats;
  /**
   * Starts at 0, so the first read refreshes as long as the clock is past the cache duration.
   */
  private long _lastCachedTime;

  public QueueTrackerInstrumentation(Config config)
  {
    this(config.getQueueTracker(),
         config.getStatsCacheDuration(),
         config.getClock());
  }

  public QueueTrackerInstrumentation(QueueTracker queueTracker)
  {
    this(queueTracker, DEFAULT_STATS_CACHE_DURATION, SystemClock.instance());
  }

  public QueueTrackerInstrumentation(QueueTracker queueTracker,
                                     long statsCacheDuration,
                                     Clock clock)
  {
    _queueTracker = queueTracker;
    _statsCacheDuration = statsCacheDuration;
    _clock = clock;
  }

  /**
   * synchronized keeps the snapshot and its timestamp consistent when several threads read at
   * once.
   */
  protected synchronized QueueTracker.QueueStats getQueueStats()
  {
    long now = _clock.currentTimeMillis();

    // Refreshes only when strictly past the lifetime: cached at 1000 with duration 3, reads at
    // 1001 to 1003 reuse the snapshot and a read at 1004 fetches a new one.
    if(_lastCachedTime + _statsCacheDuration < now)
    {
      _cachedQueueStats = _queueTracker.getQueueStats();
      _lastCachedTime = now;
    }

    return _cachedQueueStats;
  }

  public void reset()
  {
    // Only the tracker is reset; a snapshot taken before the reset is still served until its
    // lifetime passes.
    _queueTracker.reset();
  }

  public Date getIntervalEndTime()
  {
    // The interval end time is taken as epoch milliseconds for the Date.
    return new Date(getQueueStats().getIntervalEndTime());
  }

  public long getInterval()
  {
    // Read live from the tracker rather than from the snapshot.
    return _queueTracker.getInterval();
  }

  public int getDequeueCount()
  {
    return getQueueStats().getDequeueCount();
  }

  public long getDequeueCountTotal()
  {
    return getQueueStats().getDequeueCountTotal();
  }

  public int getEnqueueCount()
  {
    return getQueueStats().getEnqueueCount();
  }

  public long getEnqueueCountTotal()
  {
    return getQueueStats().getEnqueueCountTotal();
  }

  public double getEnqueuesPerSecond()
  {
    return getQueueStats().getEnqueuesPerSecond();
  }

  public int getErrorCount()
  {
    return getQueueStats().getErrorCount();
  }

  public long getErrorCountTotal()
  {
    return getQueueStats().getErrorCountTotal();
  }

  public double getErrorRate()
  {
    return getQueueStats().getErrorRate();
  }

  public int getQueueSizeMax()
  {
    return getQueueStats().getQueueSizeMax();
  }

  public long getOutstandingEnqueueTimeAvg()
  {
    return getQueueStats().getOutstandingEnqueueTimeAvg();
  }

  public int getOutstandingQueueSize()
  {
    return getQueueStats().getOutstandingQueueSize();
  }

  public double getWaitTimeAvg()
  {
    return getQueueStats().getWaitTimeAvg();
  }

  public double getWaitTimeStdDev()
  {
    return getQueueStats().getWaitTimeStdDev();
  }

  public long getWaitTimeMin()
  {
    return getQueueStats().getWaitTimeMin();
  }

  public long getWaitTimeMax()
  {
    return getQueueStats().getWaitTimeMax();
  }

  public long getWaitTime50Pct()
  {
    return getQueueStats().getWaitTime50Pct();
  }

  public long getWaitTime90Pct()
  {
    return getQueueStats().getWaitTime90Pct();
  }

  public long getWaitTime95Pct()
  {
    return getQueueStats().getWaitTime95Pct();
  }

  public long getWaitTime99Pct()
  {
    return getQueueStats().getWaitTime99Pct();
  }

  public long getCurrentDequeueCountTotal()
  {
    // Current totals bypass the cache, so they can be ahead of the snapshot-based totals read at
    // the same moment.
    return _queueTracker.getCurrentDequeueCountTotal();
  }

  public long getCurrentEnqueueCountTotal()
  {
    return _queueTracker.getCurrentEnqueueCountTotal();
  }

  public long getCurrentErrorCountTotal()
  {
    return _queueTracker.getCurrentErrorCountTotal();
  }

  public long getEnqueuesInLastSecond()
  {
    return _queueTracker.getEnqueuesInLastSecond();
  }

  public long getTimeSinceLastEnqueue()
  {
    return _queueTracker.getTimeSinceLastEnqueue();
  }

  public long getLastResetTime()
  {
    return _queueTracker.getLastResetTime();
  }

  public long getCurrentQueueSize()
  {
    return _queueTracker.getCurrentQueueSize();
  }
}
