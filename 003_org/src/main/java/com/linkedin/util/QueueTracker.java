package com.linkedin.util;

public interface QueueTracker
{
  /**
   * Handle for one entry returned by enqueued(); its methods record how that entry left the queue.
   */
  interface QueueCompletion
  {
    /**
     * Log the successful dequeue
     */
    void dequeued();

    /**
     * Log the unsuccessful dequeue
     */
    void dequeuedWithError();

    /**
     *
     * Log the unsuccessful dequeue.
     *
     * @param cause reason for the error
     */
    void dequeuedWithError(Throwable cause);
  }

  interface StatsRolloverEvent
  {
    QueueStats getQueueStats();
    boolean isReset();
  }

  interface StatsRolloverEventListener
  {
    void onStatsRollover(StatsRolloverEvent event);
  }

  interface QueueStats
  {
    //period
    /** Time when the interval was closed */
    long getIntervalEndTime();
    /** Length of interval */
    long getInterval();

    //dequeues
    int getDequeueCount();
    long getDequeueCountTotal();

    //enqueues
    int getEnqueueCount();
    long getEnqueueCountTotal();

    //errors
    int getErrorCount();
    long getErrorCountTotal();
    double getErrorRate();

    //queue size
    int getQueueSizeMax();

    /**
     * The average amount of time the outstanding enqueues have been in the queue for.
     */
    long getOutstandingEnqueueTimeAvg();

    /**
     * The number of reservations currently waiting for a completion
     */
    int getOutstandingQueueSize();

    /**
     * QueueTrackerImpl divides the enqueue count by the interval length in seconds.
     */
    double getEnqueuesPerSecond();

    //wait times
    double getWaitTimeAvg();
    double getWaitTimeStdDev();
    long getWaitTimeMin();
    long getWaitTimeMax();
    long getWaitTime50Pct();
    long getWaitTime90Pct();
    long getWaitTime95Pct();
    long getWaitTime99Pct();
  }

  /**
   * Starts tracking one entry. Keep the returned completion and call one of its dequeue methods
   * when the entry leaves, or it is still counted as outstanding.
   */
  QueueCompletion enqueued();

  void addStatsRolloverEventListener(StatsRolloverEventListener listener);

  /**
   * In QueueTrackerImpl, removing a listener that was never added does nothing.
   */
  void removeStatsRolloverEventListener(StatsRolloverEventListener listener);

  QueueStats getQueueStats();

  long getInterval();

  /**
   * Reset the tracker
   */
  void reset();

  /**
   * @return the amount of time since the last enqueue started
   */
  long getTimeSinceLastEnqueue();

  /**
   * @return the time (epoch) when the tracker was last reset.
   */
  long getLastResetTime();

  /**
   * Get the total number of enqueues since the last reset
   */
  long getCurrentEnqueueCountTotal();

  /**
   * Get the total number of dequeues since the last reset
   */
  long getCurrentDequeueCountTotal();

  /**
   * Get the total number of errors since the last reset
   */
  long getCurrentErrorCountTotal();

  /**
   * Get the last recently recorded queue size
   */
  int getCurrentQueueSize();

  /**
   * Get the rate of calls per second in the last second
   */
  int getEnqueuesInLastSecond();
}
