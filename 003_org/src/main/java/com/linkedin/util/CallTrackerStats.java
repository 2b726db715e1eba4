/*
 * Immutable value that a tracker fills when it closes an interval. It holds that interval's counts
 * beside the totals as they stood at its end. The call and error rates are the only values it
 * derives, and toString hands formatting to TrackerUtil.
 */
package com.linkedin.util;

import com.linkedin.util.stats.LongStats;

/**
 * Immutable stats of one closed interval of a {@link CallTracker}. Rates are per second of the
 * interval; an interval of length 0 gives rates of 0.
 */
public class CallTrackerStats implements CallTracker.CallStats
{
  private final long _intervalEndTime;
  /**
   * Interval length in milliseconds; a zero length makes both rates zero.
   */
  private final long _interval;
  private final int _callCount;
  private final long _callCountTotal;
  private final int _callStartCount;
  private final long _callStartCountTotal;
  private final int _errorCount;
  private final long _errorCountTotal;
  private final int _concurrentMax;
  /**
   * An age in milliseconds measured at the interval end, as computed by the caller.
   */
  private final long _outstandingStartTimeAvg;
  private final int _outstandingCount;
  private final LongStats _callTimeStats;

  /**
   * Stores each argument as given, with no range checks.
   */
  public CallTrackerStats(long intervalEndTime, long interval,
                          int callCount, long callCountTotal,
                          int callStartCount, long callStartCountTotal,
                          int errorCount, long errorCountTotal,
                          int concurrentMax, long outstandingStartTimeAvg, int outstandingCount,
                          LongStats callTimeStats)
  {
    _intervalEndTime = intervalEndTime;
    _interval = interval;
    _callCount = callCount;
    _callCountTotal = callCountTotal;
    _callStartCount = callStartCount;
    _callStartCountTotal = callStartCountTotal;
    _errorCount = errorCount;
    _errorCountTotal = errorCountTotal;
    _concurrentMax = concurrentMax;
    _outstandingStartTimeAvg = outstandingStartTimeAvg;
    _outstandingCount = outstandingCount;
    _callTimeStats = callTimeStats;
  }

  public long getIntervalEndTime()
  {
    return _intervalEndTime;
  }

  public long getInterval()
  {
    return _interval;
  }

  public int getCallCount()
  {
    return _callCount;
  }

  public long getCallCountTotal()
  {
    return _callCountTotal;
  }

  public int getCallStartCount()
  {
    return _callStartCount;
  }

  public long getCallStartCountTotal()
  {
    return _callStartCountTotal;
  }

  public double getCallsPerSecond()
  {
    // For example, 120 calls over 60000 ms give 120 / 60.0 = 2.0 per second. The guard keeps a
    // zero interval from producing Infinity or NaN.
    return _interval > 0 ? _callCount / (_interval / 1000.0) : 0.0;
  }

  public int getErrorCount()
  {
    return _errorCount;
  }

  public long getErrorCountTotal()
  {
    return _errorCountTotal;
  }

  public double getErrorRate()
  {
    // Same formula as the call rate: 3 errors over 60000 ms give 0.05 per second.
    return _interval > 0 ? _errorCount / (_interval / 1000.0) : 0.0;
  }

  public int getConcurrentMax()
  {
    return _concurrentMax;
  }

  public long getOutstandingStartTimeAvg()
  {
    return _outstandingStartTimeAvg;
  }

  public int getOutstandingCount()
  {
    return _outstandingCount;
  }

  public LongStats getCallTimeStats()
  {
    return _callTimeStats;
  }

  @Override
  public String toString()
  {
    // The text format is set entirely by TrackerUtil.
    return TrackerUtil.toCallTimeString(this);
  }
}
