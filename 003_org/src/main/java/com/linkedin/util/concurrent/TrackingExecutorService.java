/*
 * Adds switchable debug logging of every stats rollover to the thread-pool instrumentation. The
 * constructor registers a listener on the tracker that writes one debug line per rollover. Each
 * line holds the pool's unique name, the event's queue wait-time stats and the tracker's
 * ThreadPoolStats, and destroy unregisters that listener. The switch lives in an AtomicBoolean so
 * it can be flipped through the management interface while rollovers read it on another thread.
 */
package com.linkedin.util.concurrent;

import com.linkedin.util.QueueTracker;
import com.linkedin.util.TrackerUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.lorleto.log.Log;
import org.lorleto.util.Destroyable;
import org.lorleto.util.clock.Clock;
import org.lorleto.util.config.ConfigHelper;

public class TrackingExecutorService extends ThreadPoolTrackerInstrumentation implements TrackingExecutorServiceMBean, Destroyable
{
  private static final Log _log = Log.getLog(TrackingExecutorService.class.getName());
  
  private final ThreadPoolTracker _threadPoolTracker;
  private final String  _uniqueName;
  private final AtomicBoolean _loggingEnabled;
  private final QueueTracker.StatsRolloverEventListener _listener;
  
  public TrackingExecutorService(final Config config)
  {
    this(config.getThreadPoolTracker(), config.getStatsCacheDuration(), config.getClock(), config.getUniqueName(), config.isDefaultLogEnabled());
  }
  
  public TrackingExecutorService(final ThreadPoolTracker threadPoolTracker,
                                 final Long statsCacheDuration,
                                 final Clock clock,
                                 final String uniqueName,
                                 final boolean loggingEnabled)
  {
    super(threadPoolTracker, statsCacheDuration, clock);
    _threadPoolTracker = threadPoolTracker;
    _uniqueName = uniqueName;
    _loggingEnabled = new AtomicBoolean(loggingEnabled);

    _listener = new QueueTracker.StatsRolloverEventListener()
    {
      @Override
      public void onStatsRollover(QueueTracker.StatsRolloverEvent statsRolloverEvent)
      {
        // Reads the tracker's snapshot at notification time; the tracker's own listener,
        // registered earlier in its constructor, replaces that snapshot on the same event, so
        // whether this shows the new or the previous period depends on the order listeners are
        // notified.
        logStats(_threadPoolTracker.getThreadPoolStats(), statsRolloverEvent.getQueueStats());
      }
    };
    _threadPoolTracker.addStatsRolloverEventListener(_listener);
  }
  
  @Override
  public void destroy()
  {
    // Removes only this instance's logging listener; the tracker's own rollover listener stays
    // until the tracker itself is destroyed.
    _threadPoolTracker.removeStatsRolloverEventListener(_listener);
  }
  
  @Override
  public boolean isLogEnabled()
  {
    return _loggingEnabled.get();
  }
  
  @Override
  public void setLogEnabled(boolean logEnabled)
  {
    _loggingEnabled.set(logEnabled);
  }
  
  private void logStats(ThreadPoolTracker.ThreadPoolStats threadPoolStats, QueueTracker.QueueStats queueStats)
  {
    // Both the flag and the logger's debug level must be on; the debug check also skips building
    // the message when it would be dropped.
    if(_loggingEnabled.get())
    {
      if (_log.isDebugEnabled())
      {
        _log.debug("ThreadPool: "
                                  + _uniqueName + ": "
                                  + TrackerUtil.toWaitTimeString(queueStats)
                                  + ", ThreadPoolActiveCountMax=" + threadPoolStats.getThreadPoolActiveCountMax()
                                  + ", ThreadPoolSizeMax=" + threadPoolStats.getThreadPoolSizeMax()
                                  + ", ThreadPoolQueueSizeMax=" + threadPoolStats.getThreadPoolQueueSizeMax()
                                  + ", ThreadPoolQueueRemainingCapacityMin=" + threadPoolStats.getThreadPoolQueueRemainingCapacityMin());
      }
    }
  }
  
  public static class Config extends ThreadPoolTrackerInstrumentation.Config
  {
    private String _uniqueName;
    /**
     * Logging starts enabled unless set otherwise, while the unique name has no default.
     */
    private Boolean _defaultLogEnabled = true;
    
    public String getUniqueName()
    {
      return ConfigHelper.getRequired(_uniqueName);
    }

    public void setUniqueName(String uniqueName)
    {
      _uniqueName = uniqueName;
    }

    public Boolean isDefaultLogEnabled()
    {
      return ConfigHelper.getRequired(_defaultLogEnabled);
    }

    public void setDefaultLogEnabled(Boolean defaultLogEnabled)
    {
      _defaultLogEnabled = defaultLogEnabled;
    }
  }
  
}
