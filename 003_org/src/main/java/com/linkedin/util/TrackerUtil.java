/*
 * Flattens tracker statistics into one-line strings of comma-separated Key=Value pairs in a fixed
 * field order. Overloads accept three stats types, and Java picks the overload from the argument's
 * static type at compile time. Call-based stats are printed either with call names or, by the
 * wait-time overloads, with queue names mapped onto the same getters, so a call tracker can be
 * logged in the same shape as queue stats. Each method reads its getters in order and concatenates
 * the results, so a null argument fails with a NullPointerException on the first getter.
 */
package com.linkedin.util;

import com.linkedin.util.stats.LongStats;

/**
 * Utility methods for formatting tracker statistics as strings.
 */
public class TrackerUtil
{
  /**
   * Relabels call counters as queue counters: the call count becomes DequeueCount, started calls
   * become EnqueueCountTotal, peak concurrency becomes QueueSizeMax, outstanding calls become
   * OutstandingQueueSize, and calls per second is printed as DequeuesPerSecond.
   */
  public static String toWaitTimeString(CallTracker.CallStats callTrackerStats)
  {
    // The call-time distribution stands in for wait time: all eight WaitTime fields come from this
    // one LongStats object.
    LongStats waitTimeStats = callTrackerStats.getCallTimeStats();
    return "EndTime=" + callTrackerStats.getIntervalEndTime() +
      ", Interval=" + callTrackerStats.getInterval() +
      ", DequeueCount=" + callTrackerStats.getCallCount() +
      ", DequeueCountTotal=" + callTrackerStats.getCallCountTotal() +
      ", EnqueueCountTotal=" + callTrackerStats.getCallStartCountTotal() +
      ", DequeuesPerSecond=" + callTrackerStats.getCallsPerSecond() +
      ", ErrorCount=" + callTrackerStats.getErrorCount() +
      ", ErrorCountTotal=" + callTrackerStats.getErrorCountTotal() +
      ", ErrorRate=" + callTrackerStats.getErrorRate() +
      ", QueueSizeMax=" + callTrackerStats.getConcurrentMax() +
      ", OutstandingEnqueueTimeAvg=" + callTrackerStats.getOutstandingStartTimeAvg() +
      ", OutstandingQueueSize=" + callTrackerStats.getOutstandingCount() +
      ", WaitTimeAvg=" + waitTimeStats.getAverage() +
      ", WaitTimeStdDev=" + waitTimeStats.getStandardDeviation() +
      ", WaitTimeMin=" + waitTimeStats.getMinimum() +
      ", WaitTimeMax=" + waitTimeStats.getMaximum() +
      ", WaitTime50Pct=" + waitTimeStats.get50Pct() +
      ", WaitTime90Pct=" + waitTimeStats.get90Pct() +
      ", WaitTime95Pct=" + waitTimeStats.get95Pct() +
      ", WaitTime99Pct=" + waitTimeStats.get99Pct();
  }

  /**
   * Uses the same getters in the same order as the call-based toWaitTimeString but keeps call
   * names, so the two strings for one stats object differ only in their keys.
   */
  public static String toCallTimeString(CallTracker.CallStats callTrackerStats)
  {
    // Average, standard deviation, minimum, maximum and the 50th, 90th, 95th and 99th percentiles
    // all come from this one LongStats object.
    LongStats callTimeStats = callTrackerStats.getCallTimeStats();
    return "EndTime=" + callTrackerStats.getIntervalEndTime() +
      ", Interval=" + callTrackerStats.getInterval() +
      ", CallCount=" + callTrackerStats.getCallCount() +
      ", CallCountTotal=" + callTrackerStats.getCallCountTotal() +
      ", CallStartCountTotal=" + callTrackerStats.getCallStartCountTotal() +
      ", CallsPerSecond=" + callTrackerStats.getCallsPerSecond() +
      ", ErrorCount=" + callTrackerStats.getErrorCount() +
      ", ErrorCountTotal=" + callTrackerStats.getErrorCountTotal() +
      ", ErrorRate=" + callTrackerStats.getErrorRate() +
      ", ConcurrentMax=" + callTrackerStats.getConcurrentMax() +
      ", OutstandingStartTimeAvg=" + callTrackerStats.getOutstandingStartTimeAvg() +
      ", OutstandingCount=" + callTrackerStats.getOutstandingCount() +
      ", CallTimeAvg=" + callTimeStats.getAverage() +
      ", CallTimeStdDev=" + callTimeStats.getStandardDeviation() +
      ", CallTimeMin=" + callTimeStats.getMinimum() +
      ", CallTimeMax=" + callTimeStats.getMaximum() +
      ", CallTime50Pct=" + callTimeStats.get50Pct() +
      ", CallTime90Pct=" + callTimeStats.get90Pct() +
      ", CallTime95Pct=" + callTimeStats.get95Pct() +
      ", CallTime99Pct=" + callTimeStats.get99Pct();
  }

  /**
   * Reads queue-specific getters directly instead of relabeling call statistics, and its rate key
   * is EnqueuesPerSecond, whereas the call-based wait-time strings print DequeuesPerSecond; a
   * consumer that matches keys across overloads has to allow for both.
   */
  public static String toWaitTimeString(QueueTracker.QueueStats queueStats)
  {
    return "EndTime=" + queueStats.getIntervalEndTime() +
      ", Interval=" + queueStats.getInterval() +
      ", DequeueCount=" + queueStats.getDequeueCount() +
      ", DequeueCountTotal=" + queueStats.getDequeueCountTotal() +
      ", EnqueueCountTotal=" + queueStats.getEnqueueCountTotal() +
      ", EnqueuesPerSecond=" + queueStats.getEnqueuesPerSecond() +
      ", ErrorCount=" + queueStats.getErrorCount() +
      ", ErrorCountTotal=" + queueStats.getErrorCountTotal() +
      ", ErrorRate=" + queueStats.getErrorRate() +
      ", QueueSizeMax=" + queueStats.getQueueSizeMax() +
      ", OutstandingEnqueueTimeAvg=" + queueStats.getOutstandingEnqueueTimeAvg() +
      ", OutstandingQueueSize=" + queueStats.getOutstandingQueueSize() +
      ", WaitTimeAvg=" + queueStats.getWaitTimeAvg() +
      ", WaitTimeStdDev=" + queueStats.getWaitTimeStdDev() +
      ", WaitTimeMin=" + queueStats.getWaitTimeMin() +
      ", WaitTimeMax=" + queueStats.getWaitTimeMax() +
      ", WaitTime50Pct=" + queueStats.getWaitTime50Pct() +
      ", WaitTime90Pct=" + queueStats.getWaitTime90Pct() +
      ", WaitTime95Pct=" + queueStats.getWaitTime95Pct() +
      ", WaitTime99Pct=" + queueStats.getWaitTime99Pct();
  }

  /**
   * CallTrackerStats counterpart of the CallTracker.CallStats wait-time overload: the same getter
   * names feed the same keys in the same order, so the output has an identical layout for either
   * stats type.
   */
  public static String toWaitTimeString(CallTrackerStats callTrackerStats)
  {
    // As in the other call-based overloads, the call-time distribution supplies every WaitTime
    // field.
    LongStats waitTimeStats = callTrackerStats.getCallTimeStats();
    return "EndTime=" + callTrackerStats.getIntervalEndTime() +
      ", Interval=" + callTrackerStats.getInterval() +
      ", DequeueCount=" + callTrackerStats.getCallCount() +
      ", DequeueCountTotal=" + callTrackerStats.getCallCountTotal() +
      ", EnqueueCountTotal=" + callTrackerStats.getCallStartCountTotal() +
      ", DequeuesPerSecond=" + callTrackerStats.getCallsPerSecond() +
      ", ErrorCount=" + callTrackerStats.getErrorCount() +
      ", ErrorCountTotal=" + callTrackerStats.getErrorCountTotal() +
      ", ErrorRate=" + callTrackerStats.getErrorRate() +
      ", QueueSizeMax=" + callTrackerStats.getConcurrentMax() +
      ", OutstandingEnqueueTimeAvg=" + callTrackerStats.getOutstandingStartTimeAvg() +
      ", OutstandingQueueSize=" + callTrackerStats.getOutstandingCount() +
      ", WaitTimeAvg=" + waitTimeStats.getAverage() +
      ", WaitTimeStdDev=" + waitTimeStats.getStandardDeviation() +
      ", WaitTimeMin=" + waitTimeStats.getMinimum() +
      ", WaitTimeMax=" + waitTimeStats.getMaximum() +
      ", WaitTime50Pct=" + waitTimeStats.get50Pct() +
      ", WaitTime90Pct=" + waitTimeStats.get90Pct() +
      ", WaitTime95Pct=" + waitTimeStats.get95Pct() +
      ", WaitTime99Pct=" + waitTimeStats.get99Pct();
  }

  /**
   * CallTrackerStats counterpart of the CallTracker.CallStats call-time overload, producing
   * identical keys in identical order.
   */
  public static String toCallTimeString(CallTrackerStats callTrackerStats)
  {
    // Each percentile and summary field below is read from this one LongStats object.
    LongStats callTimeStats = callTrackerStats.getCallTimeStats();
    return "EndTime=" + callTrackerStats.getIntervalEndTime() +
      ", Interval=" + callTrackerStats.getInterval() +
      ", CallCount=" + callTrackerStats.getCallCount() +
      ", CallCountTotal=" + callTrackerStats.getCallCountTotal() +
      ", CallStartCountTotal=" + callTrackerStats.getCallStartCountTotal() +
      ", CallsPerSecond=" + callTrackerStats.getCallsPerSecond() +
      ", ErrorCount=" + callTrackerStats.getErrorCount() +
      ", ErrorCountTotal=" + callTrackerStats.getErrorCountTotal() +
      ", ErrorRate=" + callTrackerStats.getErrorRate() +
      ", ConcurrentMax=" + callTrackerStats.getConcurrentMax() +
      ", OutstandingStartTimeAvg=" + callTrackerStats.getOutstandingStartTimeAvg() +
      ", OutstandingCount=" + callTrackerStats.getOutstandingCount() +
      ", CallTimeAvg=" + callTimeStats.getAverage() +
      ", CallTimeStdDev=" + callTimeStats.getStandardDeviation() +
      ", CallTimeMin=" + callTimeStats.getMinimum() +
      ", CallTimeMax=" + callTimeStats.getMaximum() +
      ", CallTime50Pct=" + callTimeStats.get50Pct() +
      ", CallTime90Pct=" + callTimeStats.get90Pct() +
      ", CallTime95Pct=" + callTimeStats.get95Pct() +
      ", CallTime99Pct=" + callTimeStats.get99Pct();
  }
}
