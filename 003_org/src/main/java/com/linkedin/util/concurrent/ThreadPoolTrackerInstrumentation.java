/*
 * Exposes a ThreadPoolTracker through the ThreadPoolInstrumentation interface, on top of the queue
 * instrumentation it inherits. The getCurrent methods and getThreadPoolMaximumSize read the
 * executor or its queue live on every call. The Max and Min methods instead read the tracker's
 * last published ThreadPoolStats, so they describe the previous rollover period and change only
 * when a rollover publishes a new snapshot. Config supplies the tracker plus a stats cache
 * duration and clock, the latter two with defaults.
 */
package com.linkedin.util.concurrent;

import com.linkedin.util.QueueTrackerInstrumentation;

import org.lorleto.util.clock.Clock;
import org.lorleto.util.clock.SystemClock;
import org.lorleto.util.config.ConfigHelper;

public class ThreadPoolTrackerInstrumentation extends QueueTrackerInstrumentation implements ThreadPoolInstrumentation
{
  /**
   * The same object handed to the superclass, kept here typed as ThreadPoolTracker for the
   * thread-pool readings.
   */
  private final ThreadPoolTracker _threadPoolTracker;
  
  public ThreadPoolTrackerInstrumentation(final ThreadPoolTrackerInstrumentation.Config config)
  {
    this(config.getThreadPoolTracker(), config.getStatsCacheDuration(), config.getClock());
  }
  
  public ThreadPoolTrackerInstrumentation(final ThreadPoolTracker threadPoolTracker,
                                          final Long statsCacheDuration,
                                          final Clock clock)
  {
    super(threadPoolTracker, statsCacheDuration, clock);
    _threadPoolTracker = threadPoolTracker;
  }
  
  /* (non-Javadoc)
   * @see com.linkedin.util.concurrent.ThreadPoolInstrumentation#getCurrentThreadPoolQueueSize()
   */
  @Override
  public int getCurrentThreadPoolQueueSize()
  {
    return _threadPoolTracker.getCurrentThreadPoolQueueSize();
  }
  
  /* (non-Javadoc)
   * @see com.linkedin.util.concurrent.ThreadPoolInstrumentation#getThreadPoolQueueSizeMax()
   */
  @Override
  public int getThreadPoolQueueSizeMax()
  {
    // Each Max or Min getter fetches the snapshot anew, so two getters called in a row may read
    // different snapshots if a rollover happens between them.
    return _threadPoolTracker.getThreadPoolStats().getThreadPoolQueueSizeMax();
  }

  /* (non-Javadoc)
   * @see com.linkedin.util.concurrent.ThreadPoolInstrumentation#getCurrentThreadPoolQueueRemainingCapacity()
   */
  @Override
  public int getCurrentThreadPoolQueueRemainingCapacity()
  {
    return _threadPoolTracker.getCurrentThreadPoolQueueRemainingCapacity();
  }
  
  /* (non-Javadoc)
   * @see com.linkedin.util.concurrent.ThreadPoolInstrumentation#getThreadPoolQueueRemainingCapacityMin()
   */
  @Override
  public int getThreadPoolQueueRemainingCapacityMin()
  {
    return _threadPoolTracker.getThreadPoolStats().getThreadPoolQueueRemainingCapacityMin();
  }
  
  /* (non-Javadoc)
   * @see com.linkedin.util.concurrent.ThreadPoolInstrumentation#getCurrentThreadPoolSize()
   */
  @Override
  public int getCurrentThreadPoolSize()
  {
    return _threadPoolTracker.getCurrentThreadPoolSize();
  }
  
  /* (non-Javadoc)
   * @see com.linkedin.util.concurrent.ThreadPoolInstrumentation#getThreadPoolSizeMax()
   */
  @Override
  public int getThreadPoolSizeMax()
  {
    return _threadPoolTracker.getThreadPoolStats().getThreadPoolSizeMax();
  }
  
  /* (non-Javadoc)
   * @see com.linkedin.util.concurrent.ThreadPoolInstrumentation#getCurrentThreadPoolActiveCount()
   */
  @Override
  public int getCurrentThreadPoolActiveCount()
  {
    return _threadPoolTracker.getCurrentThreadPoolActiveCount();
  }
  
  /* (non-Javadoc)
   * @see com.linkedin.util.concurrent.ThreadPoolInstrumentation#getThreadPoolActiveCountMax()
   */
  @Override
  public int getThreadPoolActiveCountMax()
  {
    return _threadPoolTracker.getThreadPoolStats().getThreadPoolActiveCountMax();
  }

  /* (non-Javadoc)
   * @see com.linkedin.util.concurrent.ThreadPoolInstrumentation#getThreadPoolMaximumSize()
   */
  @Override
  public int getThreadPoolMaximumSize()
  {
    // Read live from the executor, so a change to its maximum pool size shows up on the next call.
    return _threadPoolTracker.getThreadPoolMaximumSize();
  }

  /**
   * Defaults the stats cache duration to the inherited DEFAULT_STATS_CACHE_DURATION and the clock
   * to the system clock; the tracker has no default.
   */
  public static class Config
  {
    private ThreadPoolTracker _threadPoolTracker;
    private Long _statsCacheDuration = DEFAULT_STATS_CACHE_DURATION;
    private Clock _clock = SystemClock.instance();
    
    public ThreadPoolTracker getThreadPoolTracker()
    {
      return ConfigHelper.getRequired(_threadPoolTracker);
    }
  
    public void setThreadPoolTracker(ThreadPoolTracker threadPoolTracker)
    {
      _threadPoolTracker = threadPoolTracker;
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
  
}
