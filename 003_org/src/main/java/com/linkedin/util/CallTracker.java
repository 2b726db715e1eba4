package com.linkedin.util;

import com.linkedin.util.stats.LongStats;

/**
 * Keeps track of latency, concurrency and errors for method calls or other operations. Counts are
 * kept per interval; the totals run from the last reset.
 */
public interface CallTracker extends MethodInvocationTracker
{
  interface StatsRolloverEvent
  {
    CallStats getCallStats();
    boolean isReset();
  }

  interface StatsRolloverEventListener
  {
    void onStatsRollover(StatsRolloverEvent event);
  }

  /**
   * Stats of one interval, with the totals as they stood at its end.
   */
  interface CallStats
  {
    /** Time when the interval was closed */
    long getIntervalEndTime();
    /** Length of interval */
    long getInterval();

    /** Calls ended in the interval, errors included */
    int getCallCount();
    long getCallCountTotal();
    int getCallStartCount();
    long getCallStartCountTotal();
    double getCallsPerSecond();

    int getErrorCount();
    long getErrorCountTotal();
    /** Errors per second over the interval */
    double getErrorRate();

    int getConcurrentMax();
    /** Average age of the calls still outstanding when the interval closed */
    long getOutstandingStartTimeAvg();
    int getOutstandingCount();

    /** Durations of the calls ended in the interval */
    LongStats getCallTimeStats();
  }

  /**
   * Clears the interval counts and the totals
   */
  void reset();

  long getInterval();

  /**
   * @return the amount of time since the last call started
   */
  long getTimeSinceLastCallStart();

  /**
   * @return the time (epoch) when the tracker was last reset.
   */
  long getLastResetTime();

  int getCallStartsInLastSecond();

  /**
   * Number of calls started and not yet ended
   */
  int getCurrentConcurrency();

  long getCurrentCallStartCountTotal();

  long getCurrentCallCountTotal();

  long getCurrentErrorCountTotal();

  /**
   * The listener gets a snap at each interval end and at each reset.
   */
  void addListener(CallTrackerListener listener);

  /**
   * @return the stats of the last closed interval
   */
  CallTrackerStats getStats();
}
