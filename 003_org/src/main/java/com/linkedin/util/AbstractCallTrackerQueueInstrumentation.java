/*
 * Maps queue terms onto a call tracker: an enqueue is a call start, a dequeue a call end, and the
 * wait time the call's duration. The interval getters read getCallTrackerStats and the current
 * getters read getCallTracker. Each getter calls the abstract method again, so if the returned
 * stats change between calls, two getters read one after the other can report different intervals.
 */
package com.linkedin.util;

import java.util.Date;

/**
 * Serves every {@link CallTrackerQueueInstrumentation} getter from the tracker and stats a
 * subclass hands in.
 */
public abstract class AbstractCallTrackerQueueInstrumentation implements CallTrackerQueueInstrumentation
{
  /**
   * Feeds the live current getters and reset, which work on the tracker's running state rather
   * than on a closed interval.
   */
  protected abstract CallTracker getCallTracker();

  /**
   * @return the stats of the tracker's last closed interval
   */
  protected abstract CallTrackerStats getCallTrackerStats();

  public Date getIntervalEndTime()
  {
    // The stats hold the end time as epoch milliseconds, and a new Date is built from it on each
    // call.
    return new Date(getCallTrackerStats().getIntervalEndTime());
  }

  public long getInterval()
  {
    return getCallTrackerStats().getInterval();
  }

  public int getDequeueCount()
  {
    // Counts calls ended in the interval, errors included.
    return getCallTrackerStats().getCallCount();
  }

  public long getDequeueCountTotal()
  {
    return getCallTrackerStats().getCallCountTotal();
  }

  public int getEnqueueCount()
  {
    return getCallTrackerStats().getCallStartCount();
  }

  public long getEnqueueCountTotal()
  {
    return getCallTrackerStats().getCallStartCountTotal();
  }

  public int getErrorCount()
  {
    return getCallTrackerStats().getErrorCount();
  }

  public long getErrorCountTotal()
  {
    return getCallTrackerStats().getErrorCountTotal();
  }

  public double getErrorRate()
  {
    // For example, 30 errors in a 60000 ms interval give 30 / 60.0 = 0.5 per second.
    return getCallTrackerStats().getErrorRate();
  }

  public int getQueueSizeMax()
  {
    // The highest concurrency seen in the interval; calls still running when an interval closes
    // carry over into the next one.
    return getCallTrackerStats().getConcurrentMax();
  }

  public int getOutstandingQueueSize()
  {
    return getCallTrackerStats().getOutstandingCount();
  }

  public long getOutstandingEnqueueTimeAvg()
  {
    // An age in milliseconds, taken at the interval end, of the calls still outstanding.
    return getCallTrackerStats().getOutstandingStartTimeAvg();
  }

  public double getWaitTimeAvg()
  {
    // Covers only calls that ended in the interval; a call still waiting is not counted.
    return getCallTrackerStats().getCallTimeStats().getAverage();
  }

  public double getWaitTimeStdDev()
  {
    return getCallTrackerStats().getCallTimeStats().getStandardDeviation();
  }

  public long getWaitTimeMin()
  {
    return getCallTrackerStats().getCallTimeStats().getMinimum();
  }

  public long getWaitTimeMax()
  {
    return getCallTrackerStats().getCallTimeStats().getMaximum();
  }

  public long getWaitTime50Pct()
  {
    return getCallTrackerStats().getCallTimeStats().get50Pct();
  }

  public long getWaitTime90Pct()
  {
    return getCallTrackerStats().getCallTimeStats().get90Pct();
  }

  public long getWaitTime95Pct()
  {
    return getCallTrackerStats().getCallTimeStats().get95Pct();
  }

  public long getWaitTime99Pct()
  {
    return getCallTrackerStats().getCallTimeStats().get99Pct();
  }

  public long getCurrentDequeueCountTotal()
  {
    // Totals since the last reset, read live without waiting for an interval to close.
    return getCallTracker().getCurrentCallCountTotal();
  }

  public long getCurrentEnqueueCountTotal()
  {
    return getCallTracker().getCurrentCallStartCountTotal();
  }

  public long getCurrentErrorCountTotal()
  {
    return getCallTracker().getCurrentErrorCountTotal();
  }

  public long getEnqueuesInLastSecond()
  {
    return getCallTracker().getCallStartsInLastSecond();
  }

  public long getTimeSinceLastEnqueue()
  {
    return getCallTracker().getTimeSinceLastCallStart();
  }

  public Date getLastResetTime()
  {
    return new Date(getCallTracker().getLastResetTime());
  }

  public long getCurrentQueueSize()
  {
    // The tracker returns an int, which is widened to long here.
    return getCallTracker().getCurrentConcurrency();
  }

  public void reset()
  {
    // Clears the shared tracker, so every other reader of the same tracker sees the reset too.
    getCallTracker().reset();
  }
}
