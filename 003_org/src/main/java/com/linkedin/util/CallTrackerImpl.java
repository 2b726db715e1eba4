package com.linkedin.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.linkedin.util.stats.LongTracking;

import org.lorleto.util.clock.Clock;
import org.lorleto.util.clock.SystemClock;
import org.lorleto.util.clock.Timespan;
import org.lorleto.util.config.ConfigHelper;

/**
 * A CallTracker that keeps its counts per interval of the clock. The interval is closed by the
 * first call, end or read at or past its end; the closed interval's stats then go to the listeners
 * (not under the tracker's lock) and are served by getCallStats until the next close. A reset
 * closes the running interval the same way, flagged as a reset, and clears the totals.
 */
public class CallTrackerImpl implements CallTracker
{
  public static final Timespan DEFAULT_INTERVAL = Timespan.parse("1m");
  public static final Clock DEFAULT_CLOCK = SystemClock.instance();
  /**
   * Buckets used for counting the call starts in the last second.
   */
  public static final int DEFAULT_CALL_STARTS_IN_LAST_SECOND_PRECISION = 100;

  public static class Config
  {
    private Timespan _interval = DEFAULT_INTERVAL;
    private Clock _clock = DEFAULT_CLOCK;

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
  }

  private final long _interval;
  private final Clock _clock;
  private final CallsInLastSecondTracker _callStartsInLastSecond;
  private final List<StatsRolloverEventListener> _rolloverListeners = new CopyOnWriteArrayList<StatsRolloverEventListener>();
  private final List<CallTrackerListener> _listeners = new CopyOnWriteArrayList<CallTrackerListener>();

  private long _lastResetTime;
  private long _intervalStart;
  private long _lastCallStartTime;
  // since the last reset
  private long _callStartCountTotal;
  private long _callCountTotal;
  private long _errorCountTotal;
  // in the running interval
  private int _callStartCount;
  private int _callCount;
  private int _errorCount;
  private int _concurrentMax;
  private final LongTracking _callTimes = new LongTracking();
  // calls started and not yet ended, and the sum of their start times
  private int _concurrency;
  private long _outstandingStartTimeSum;

  private CallTrackerStats _lastStats;

  public CallTrackerImpl(Config config)
  {
    this(config.getInterval(), DEFAULT_CALL_STARTS_IN_LAST_SECOND_PRECISION, config.getClock());
  }

  public CallTrackerImpl(Timespan interval, int callStartsInLastSecondPrecision, Clock clock)
  {
    _interval = interval.getDurationInMilliseconds();
    _clock = clock;
    _callStartsInLastSecond = new CallsInLastSecondTracker(callStartsInLastSecondPrecision, clock);
    long now = clock.currentTimeMillis();
    _lastResetTime = now;
    _intervalStart = now;
    _lastCallStartTime = now;
    _lastStats = snapshot(now, 0);
  }

  @Override
  public CallCompletion startCall()
  {
    CallTrackerStats closed;
    long now = _clock.currentTimeMillis();
    synchronized (this)
    {
      closed = rollover(now);
      _callStartCount++;
      _callStartCountTotal++;
      _concurrency++;
      _concurrentMax = Math.max(_concurrentMax, _concurrency);
      _outstandingStartTimeSum += now;
      _lastCallStartTime = now;
      _callStartsInLastSecond.addCall();
    }
    fire(closed, false);
    return new CallCompletionImpl(now);
  }

  private void callEnded(long startTime, boolean error)
  {
    CallTrackerStats closed;
    long now = _clock.currentTimeMillis();
    synchronized (this)
    {
      closed = rollover(now);
      _concurrency--;
      _outstandingStartTimeSum -= startTime;
      _callCount++;
      _callCountTotal++;
      if (error)
      {
        _errorCount++;
        _errorCountTotal++;
      }
      _callTimes.addValue(now - startTime);
    }
    fire(closed, false);
  }

  @Override
  public void reset()
  {
    CallTrackerStats closed;
    CallTrackerStats atReset;
    long now = _clock.currentTimeMillis();
    synchronized (this)
    {
      closed = rollover(now);
      atReset = snapshot(now, now - _intervalStart);
      clearInterval();
      _callStartCountTotal = 0;
      _callCountTotal = 0;
      _errorCountTotal = 0;
      _lastResetTime = now;
      _intervalStart = now;
      _lastStats = snapshot(now, 0);
    }
    fire(closed, false);
    fire(atReset, true);
  }

  /**
   * Closes the running interval if the clock has reached its end. The next interval starts at the
   * last interval boundary not after now, so idle intervals are skipped.
   *
   * @return the stats of the closed interval, or null if it is still running
   */
  private CallTrackerStats rollover(long now)
  {
    if (now - _intervalStart < _interval)
    {
      return null;
    }
    long intervalEnd = _intervalStart + _interval;
    _lastStats = snapshot(intervalEnd, _interval);
    _intervalStart = now - (now - _intervalStart) % _interval;
    clearInterval();
    return _lastStats;
  }

  private CallTrackerStats snapshot(long endTime, long interval)
  {
    long outstandingAvg = _concurrency > 0 ? endTime - _outstandingStartTimeSum / _concurrency : 0;
    return new CallTrackerStats(endTime, interval,
                                _callCount, _callCountTotal,
                                _callStartCount, _callStartCountTotal,
                                _errorCount, _errorCountTotal,
                                _concurrentMax, Math.max(0, outstandingAvg), _concurrency,
                                _callTimes.getStats());
  }

  private void clearInterval()
  {
    _callStartCount = 0;
    _callCount = 0;
    _errorCount = 0;
    // calls still running carry over into the new interval
    _concurrentMax = _concurrency;
    _callTimes.reset();
  }

  private void fire(final CallTrackerStats stats, final boolean reset)
  {
    if (stats == null)
    {
      return;
    }
    StatsRolloverEvent event = new StatsRolloverEvent()
    {
      public CallStats getCallStats()
      {
        return stats;
      }

      public boolean isReset()
      {
        return reset;
      }
    };
    for (StatsRolloverEventListener listener : _rolloverListeners)
    {
      listener.onStatsRollover(event);
    }
    CallTrackerListener.SnapEvent snap = new CallTrackerListener.SnapEvent(stats, reset);
    for (CallTrackerListener listener : _listeners)
    {
      listener.onSnap(snap);
    }
  }

  /**
   * @return the stats of the last closed interval (empty before the first close and after a reset)
   */
  public CallStats getCallStats()
  {
    return getStats();
  }

  @Override
  public CallTrackerStats getStats()
  {
    CallTrackerStats closed;
    CallTrackerStats stats;
    synchronized (this)
    {
      closed = rollover(_clock.currentTimeMillis());
      stats = _lastStats;
    }
    fire(closed, false);
    return stats;
  }

  public void addStatsRolloverEventListener(StatsRolloverEventListener listener)
  {
    _rolloverListeners.add(listener);
  }

  public void removeStatsRolloverEventListener(StatsRolloverEventListener listener)
  {
    _rolloverListeners.remove(listener);
  }

  @Override
  public void addListener(CallTrackerListener listener)
  {
    _listeners.add(listener);
  }

  @Override
  public long getInterval()
  {
    return _interval;
  }

  @Override
  public synchronized long getTimeSinceLastCallStart()
  {
    return _clock.currentTimeMillis() - _lastCallStartTime;
  }

  @Override
  public synchronized long getLastResetTime()
  {
    return _lastResetTime;
  }

  @Override
  public int getCallStartsInLastSecond()
  {
    return _callStartsInLastSecond.getCallsInLastSecond();
  }

  @Override
  public synchronized int getCurrentConcurrency()
  {
    return _concurrency;
  }

  @Override
  public synchronized long getCurrentCallStartCountTotal()
  {
    return _callStartCountTotal;
  }

  @Override
  public synchronized long getCurrentCallCountTotal()
  {
    return _callCountTotal;
  }

  @Override
  public synchronized long getCurrentErrorCountTotal()
  {
    return _errorCountTotal;
  }

  private class CallCompletionImpl implements CallCompletion
  {
    private final long _startTime;
    private boolean _ended;

    CallCompletionImpl(long startTime)
    {
      _startTime = startTime;
    }

    public void endCall()
    {
      end(false);
    }

    public void endCallWithError()
    {
      end(true);
    }

    public void endCallWithError(Throwable cause)
    {
      end(true);
    }

    private void end(boolean error)
    {
      synchronized (this)
      {
        if (_ended)
        {
          return;
        }
        _ended = true;
      }
      callEnded(_startTime, error);
    }
  }
}
