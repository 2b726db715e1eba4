package com.linkedin.util;

import java.util.Date;

/**
 * Queue statistics read from a {@link CallTracker}: a call start is an enqueue, a call end a
 * dequeue, and the call time the wait time. Interval values are those of the tracker's last
 * closed interval; the current values are live. Meant to be exposed as an MBean.
 */
public interface CallTrackerQueueInstrumentation
{
  Date getIntervalEndTime();

  long getInterval();

  int getDequeueCount();

  long getDequeueCountTotal();

  int getEnqueueCount();

  long getEnqueueCountTotal();

  int getErrorCount();

  long getErrorCountTotal();

  /**
   * @return errors per second over the interval
   */
  double getErrorRate();

  int getQueueSizeMax();

  int getOutstandingQueueSize();

  long getOutstandingEnqueueTimeAvg();

  double getWaitTimeAvg();

  double getWaitTimeStdDev();

  long getWaitTimeMin();

  long getWaitTimeMax();

  long getWaitTime50Pct();

  long getWaitTime90Pct();

  long getWaitTime95Pct();

  long getWaitTime99Pct();

  long getCurrentDequeueCountTotal();

  long getCurrentEnqueueCountTotal();

  long getCurrentErrorCountTotal();

  long getEnqueuesInLastSecond();

  long getTimeSinceLastEnqueue();

  Date getLastResetTime();

  long getCurrentQueueSize();

  /**
   * Resets the tracker's interval counts and totals
   */
  void reset();
}
