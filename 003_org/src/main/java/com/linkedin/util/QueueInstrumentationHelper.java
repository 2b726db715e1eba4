/*
 * Adapts a CallTrackerQueueInstrumentation to the QueueInstrumentation interface. If the input is
 * an AbstractCallTrackerQueueInstrumentation, its call tracker is taken out and rewrapped in a
 * QueueTrackerImpl inside a QueueTrackerInstrumentation. Any other input goes into a private
 * wrapper. That wrapper keeps only the delegate and forwards most getters to it unchanged. Two
 * getters differ: the last reset time is turned into milliseconds, and enqueues per second is
 * computed locally. Its reset does nothing.
 */
package com.linkedin.util;

import java.util.Date;

/**
 * Utilities around queue instrumentation.
 *
 */
public class QueueInstrumentationHelper
{
  /**
   * A null argument fails the instanceof test and so lands in the plain wrapper, where the first
   * getter call throws a NullPointerException.
   */
  public static QueueInstrumentation wrapCallTrackerQueueInstrumentation(
      CallTrackerQueueInstrumentation callTrackerQueueInstrumentation)
  {
    if(callTrackerQueueInstrumentation instanceof AbstractCallTrackerQueueInstrumentation)
    {
      // Rewrap the underlying call tracker in a queue tracker.
      AbstractCallTrackerQueueInstrumentation baseInstrumentation =
        (AbstractCallTrackerQueueInstrumentation)callTrackerQueueInstrumentation;
      // Only the call tracker is read from the base instrumentation here, so the returned object
      // reports from that tracker rather than through the original instrumentation's getters.
      return new QueueTrackerInstrumentation(new QueueTrackerImpl(baseInstrumentation.getCallTracker()));
    }
    else
    {
      // Delegate all the methods to the given instrumentation.
      return new QueueInstrumentationWrapper(callTrackerQueueInstrumentation);
    }
  }

  /**
   * Wrapper object for a CallTrackerQueueInstrumentation that implements QueueInstrumentation interface.
   *
   */
  private static class QueueInstrumentationWrapper implements QueueInstrumentation
  {
    /**
     * Set once in the constructor and never replaced; every getter below reads through it.
     */
    private final CallTrackerQueueInstrumentation _callTrackerQueueInstrumentation;

    public QueueInstrumentationWrapper(CallTrackerQueueInstrumentation callTrackerQueueInstrumentation)
    {
      _callTrackerQueueInstrumentation = callTrackerQueueInstrumentation;
    }

    public Date getIntervalEndTime()
    {
      return _callTrackerQueueInstrumentation.getIntervalEndTime();
    }

    public long getInterval()
    {
      return _callTrackerQueueInstrumentation.getInterval();
    }

    public int getDequeueCount()
    {
      return _callTrackerQueueInstrumentation.getDequeueCount();
    }

    public long getDequeueCountTotal()
    {
      return _callTrackerQueueInstrumentation.getDequeueCountTotal();
    }

    public int getEnqueueCount()
    {
      return _callTrackerQueueInstrumentation.getEnqueueCount();
    }

    public long getEnqueueCountTotal()
    {
      return _callTrackerQueueInstrumentation.getEnqueueCountTotal();
    }

    public int getErrorCount()
    {
      return _callTrackerQueueInstrumentation.getErrorCount();
    }

    public long getErrorCountTotal()
    {
      return _callTrackerQueueInstrumentation.getErrorCountTotal();
    }

    public double getErrorRate()
    {
      return _callTrackerQueueInstrumentation.getErrorRate();
    }

    public int getQueueSizeMax()
    {
      return _callTrackerQueueInstrumentation.getQueueSizeMax();
    }

    public int getOutstandingQueueSize()
    {
      return _callTrackerQueueInstrumentation.getOutstandingQueueSize();
    }

    public long getOutstandingEnqueueTimeAvg()
    {
      return _callTrackerQueueInstrumentation.getOutstandingEnqueueTimeAvg();
    }

    public double getWaitTimeAvg()
    {
      return _callTrackerQueueInstrumentation.getWaitTimeAvg();
    }

    public double getWaitTimeStdDev()
    {
      return _callTrackerQueueInstrumentation.getWaitTimeStdDev();
    }

    public long getWaitTimeMin()
    {
      return _callTrackerQueueInstrumentation.getWaitTimeMin();
    }

    public long getWaitTimeMax()
    {
      return _callTrackerQueueInstrumentation.getWaitTimeMax();
    }

    public long getWaitTime50Pct()
    {
      return _callTrackerQueueInstrumentation.getWaitTime50Pct();
    }

    public long getWaitTime90Pct()
    {
      return _callTrackerQueueInstrumentation.getWaitTime90Pct();
    }

    public long getWaitTime95Pct()
    {
      return _callTrackerQueueInstrumentation.getWaitTime95Pct();
    }

    public long getWaitTime99Pct()
    {
      return _callTrackerQueueInstrumentation.getWaitTime99Pct();
    }

    public long getCurrentDequeueCountTotal()
    {
      return _callTrackerQueueInstrumentation.getCurrentDequeueCountTotal();
    }

    public long getCurrentEnqueueCountTotal()
    {
      return _callTrackerQueueInstrumentation.getCurrentEnqueueCountTotal();
    }

    public long getCurrentErrorCountTotal()
    {
      return _callTrackerQueueInstrumentation.getCurrentErrorCountTotal();
    }

    public long getEnqueuesInLastSecond()
    {
      return _callTrackerQueueInstrumentation.getEnqueuesInLastSecond();
    }

    public long getTimeSinceLastEnqueue()
    {
      return _callTrackerQueueInstrumentation.getTimeSinceLastEnqueue();
    }

    /**
     * The delegate returns a Date, which getTime turns into epoch milliseconds; a null Date from
     * the delegate would throw here.
     */
    public long getLastResetTime()
    {
      return _callTrackerQueueInstrumentation.getLastResetTime().getTime();
    }

    public long getCurrentQueueSize()
    {
      return _callTrackerQueueInstrumentation.getCurrentQueueSize();
    }

    /**
     * Divides the enqueue count by the interval and scales by 1000, which treats the interval as
     * milliseconds. For example, 50 enqueues over 10000 ms gives 50 / 10000 * 1000 = 5.0. The cast
     * to double keeps the division from truncating to 0. A count of 0 or less returns 0 without
     * dividing, while a positive count with a zero interval yields infinity.
     */
    public double getEnqueuesPerSecond()
    {
      long enqueues = _callTrackerQueueInstrumentation.getEnqueueCount();
      long interval = _callTrackerQueueInstrumentation.getInterval();
      return (enqueues > 0 ? (double) enqueues / interval * 1000.0 : 0);
    }

    /**
     * The delegate is not reset either, so every value read through this wrapper is unchanged by
     * this call.
     */
    public void reset()
    {
      // Nothing to reset in this wrapper.
    }
  }
}
