/*
 * Adapts a CallTracker to the QueueTracker interface by treating each enqueue as a call start and
 * each dequeue as a call end, so queue size is the tracker's current concurrency and wait time is
 * its call time. enqueued() returns a QueueCompletion holding the CallCompletion from startCall(),
 * and the caller later invokes one of its dequeue methods to close that entry. Statistics
 * snapshots and rollover events are wrapped in QueueTrackerStatsImpl views that rename the call
 * fields in queue terms. Listeners are wrapped as well, with a map remembering each wrapper so it
 * can be unregistered later.
 */
package com.linkedin.util;

import java.util.HashMap;
import java.util.Map;

import org.lorleto.util.clock.Clock;
import org.lorleto.util.clock.SystemClock;
import org.lorleto.util.clock.Timespan;
import org.lorleto.util.config.ConfigHelper;

public class QueueTrackerImpl implements QueueTracker
{
  public static final Timespan DEFAULT_INTERVAL = Timespan.parse("1m");
  public static final Clock DEFAULT_CLOCK = SystemClock.instance();
  /**
   * Passed through unchanged to CallTrackerImpl as its precision argument for the last-second
   * enqueue count.
   */
  public static final Integer DEFAULT_ENQUEUES_IN_LAST_SECOND_PRECISION = 100;

  /**
   * Bean-style settings for the Config constructor; each field starts at its class default, and
   * each getter goes through ConfigHelper.getRequired before the value is used.
   */
  public static class Config
  {
    private Timespan _interval = DEFAULT_INTERVAL;
    private Clock _clock = DEFAULT_CLOCK;
    private Integer _enqueuesInLastSecondPrecision = DEFAULT_ENQUEUES_IN_LAST_SECOND_PRECISION;

    public Timespan getInterval()
    {
      return ConfigHelper.getRequired(_interval);
    }

    public void setInterval(Timespan interval)
    {
      _interval = interval;
    }

    public Clock getClock()
    {
      return ConfigHelper.getRequired(_clock);
    }

    public void setClock(Clock clock)
    {
      _clock = clock;
    }

    public Integer getEnqueuesInLastSecondPrecision()
    {
      return ConfigHelper.getRequired(_enqueuesInLastSecondPrecision);
    }

    public void setEnqueuesInLastSecondPrecision(Integer enqueuesInLastSecondPrecision)
    {
      _enqueuesInLastSecondPrecision = enqueuesInLastSecondPrecision;
    }
  }

  /**
   * Holds all counters; every query below is a direct delegation to it or a view over its stats.
   */
  private final CallTracker _internalTracker;
  /**
   * Keys are caller listeners and values are the wrappers registered on the internal tracker, so
   * remove can find the same wrapper object that add registered.
   */
  private final Map<StatsRolloverEventListener, CallTracker.StatsRolloverEventListener> _listeners;

  public QueueTrackerImpl(Config config)
  {
    this(config.getInterval(),
         config.getClock(),
         config.getEnqueuesInLastSecondPrecision());
  }

  public QueueTrackerImpl(Timespan interval,
                          Clock clock,
                          int enqueuesInLastSecondPrecision)
  {
    this(new CallTrackerImpl(interval,
                             enqueuesInLastSecondPrecision,
                             clock));
  }

  /**
   * getQueueStats and the listener methods cast this tracker to CallTrackerImpl, so a tracker
   * passed here needs to be that type for those calls to work.
   */
  protected QueueTrackerImpl(CallTracker callTracker)
  {
    _internalTracker = callTracker;
    _listeners = new HashMap<StatsRolloverEventListener, CallTracker.StatsRolloverEventListener>();
  }

  public QueueStats getQueueStats()
  {
    // A new view is built on each call over whatever getCallStats returns at that moment.
    return new QueueTrackerStatsImpl(((CallTrackerImpl)_internalTracker).getCallStats());
  }

  public long getInterval()
  {
    return _internalTracker.getInterval();
  }

  public void reset()
  {
    _internalTracker.reset();
  }

  public long getTimeSinceLastEnqueue()
  {
    return _internalTracker.getTimeSinceLastCallStart();
  }

  public long getLastResetTime()
  {
    return _internalTracker.getLastResetTime();
  }

  public int getEnqueuesInLastSecond()
  {
    return _internalTracker.getCallStartsInLastSecond();
  }

  public int getCurrentQueueSize()
  {
    // Outstanding enqueues are tracked as concurrent calls, so concurrency is the queue size.
    return _internalTracker.getCurrentConcurrency();
  }

  public long getCurrentEnqueueCountTotal()
  {
    return _internalTracker.getCurrentCallStartCountTotal();
  }

  public long getCurrentDequeueCountTotal()
  {
    // A dequeue ends a call, so the completed-call total is the dequeue total.
    return _internalTracker.getCurrentCallCountTotal();
  }

  public long getCurrentErrorCountTotal()
  {
    return _internalTracker.getCurrentErrorCountTotal();
  }

  public QueueCompletion enqueued()
  {
    // Starting the call records the enqueue; the returned completion has to be kept to record the
    // matching dequeue.
    return new QueueCompletionImpl(_internalTracker.startCall());
  }

  @Override
  public void addStatsRolloverEventListener(StatsRolloverEventListener listener)
  {
    // Each add creates a new wrapper and replaces any earlier map entry for the same listener.
    CallTracker.StatsRolloverEventListener callTrackerListener = new TrackerListener(listener);
    _listeners.put(listener, callTrackerListener);
    ((CallTrackerImpl)_internalTracker).addStatsRolloverEventListener(callTrackerListener);
  }

  @Override
  public void removeStatsRolloverEventListener(StatsRolloverEventListener listener)
  {
    CallTracker.StatsRolloverEventListener callTrackerListener = _listeners.remove(listener);
    // Null means the listener was never added or was already removed, so nothing is unregistered.
    if(callTrackerListener != null)
    {
      ((CallTrackerImpl)_internalTracker).removeStatsRolloverEventListener(callTrackerListener);
    }
  }

  /**
   * Maps each dequeue outcome onto the matching call ending of one CallCompletion.
   */
  private class QueueCompletionImpl implements QueueCompletion
  {
    private final CallCompletion _callCompletion;

    public QueueCompletionImpl(CallCompletion callCompletion)
    {
      _callCompletion = callCompletion;
    }

    public void dequeued()
    {
      _callCompletion.endCall();
    }

    public void dequeuedWithError()
    {
      _callCompletion.endCallWithError();
    }

    public void dequeuedWithError(Throwable error)
    {
      _callCompletion.endCallWithError(error);
    }
  }

  private static class TrackerListener implements CallTracker.StatsRolloverEventListener
  {
    private final StatsRolloverEventListener _listener;

    private TrackerListener(StatsRolloverEventListener listener)
    {
      _listener = listener;
    }

    /**
     * The event is adapted lazily: the queue view is built only when the listener asks for stats,
     * and each getQueueStats call wraps the event's stats anew.
     */
    public void onStatsRollover(final CallTracker.StatsRolloverEvent event)
    {
      _listener.onStatsRollover(new StatsRolloverEvent()
      {
        public QueueStats getQueueStats()
        {
          return new QueueTrackerStatsImpl(event.getCallStats());
        }

        public boolean isReset()
        {
          return event.isReset();
        }
      });
    }
  }

  /**
   * Read-only view that maps queue names onto call statistics; wait times come from the call time
   * distribution.
   */
  private static class QueueTrackerStatsImpl implements QueueTracker.QueueStats
  {
    private final CallTracker.CallStats _stats;

    public QueueTrackerStatsImpl(CallTracker.CallStats stats)
    {
      _stats = stats;
    }

    public long getIntervalEndTime()
    {
      return _stats.getIntervalEndTime();
    }

    public long getInterval()
    {
      return _stats.getInterval();
    }

    public int getDequeueCount()
    {
      return _stats.getCallCount();
    }

    public long getDequeueCountTotal()
    {
      return _stats.getCallCountTotal();
    }

    public int getEnqueueCount()
    {
      return _stats.getCallStartCount();
    }

    public long getEnqueueCountTotal()
    {
      return _stats.getCallStartCountTotal();
    }

    public int getErrorCount()
    {
      return _stats.getErrorCount();
    }

    public long getErrorCountTotal()
    {
      return _stats.getErrorCountTotal();
    }

    public double getErrorRate()
    {
      return _stats.getErrorRate();
    }

    public int getQueueSizeMax()
    {
      // Peak concurrency during the interval is the largest queue size seen.
      return _stats.getConcurrentMax();
    }

    public long getOutstandingEnqueueTimeAvg()
    {
      return _stats.getOutstandingStartTimeAvg();
    }

    public int getOutstandingQueueSize()
    {
      return _stats.getOutstandingCount();
    }

    public double getWaitTimeAvg()
    {
      return _stats.getCallTimeStats().getAverage();
    }

    public double getWaitTimeStdDev()
    {
      return _stats.getCallTimeStats().getStandardDeviation();
    }

    public long getWaitTimeMin()
    {
      return _stats.getCallTimeStats().getMinimum();
    }

    public long getWaitTimeMax()
    {
      return _stats.getCallTimeStats().getMaximum();
    }

    public long getWaitTime50Pct()
    {
      return _stats.getCallTimeStats().get50Pct();
    }

    public long getWaitTime90Pct()
    {
      return _stats.getCallTimeStats().get90Pct();
    }

    public long getWaitTime95Pct()
    {
      return _stats.getCallTimeStats().get95Pct();
    }

    public long getWaitTime99Pct()
    {
      return _stats.getCallTimeStats().get99Pct();
    }

    public double getEnqueuesPerSecond()
    {
      long interval = getInterval();

      // Example: 120 enqueues over a 60000 ms interval give 120 / 60.0 = 2.0 per second; a zero or
      // negative interval returns 0.0 instead of dividing.
      return interval > 0 ? getEnqueueCount() / (_stats.getInterval() / 1000.0) : 0.0;
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o)
      {
        return true;
      }
      if (o == null || getClass() != o.getClass())
      {
        return false;
      }

      QueueTrackerStatsImpl that = (QueueTrackerStatsImpl) o;
      // Equality and hashCode follow the wrapped stats, so two views over equal stats compare
      // equal.
      return _stats != null ? _stats.equals(that._stats) : that._stats == null;
    }

    @Override
    public int hashCode()
    {
      return _stats != null ? _stats.hashCode() : 0;
    }
  }
}
