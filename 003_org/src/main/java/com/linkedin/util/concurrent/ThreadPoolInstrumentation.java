package com.linkedin.util.concurrent;

import com.linkedin.util.QueueInstrumentation;

/**
 * Instrumentation interface for thread pools.
 */
public interface ThreadPoolInstrumentation extends QueueInstrumentation
{
  /**
   * The maximum allowable number of threads in the pool.
   *
   * @see java.util.concurrent.ThreadPoolExecutor#getMaximumPoolSize()
   */
  public int getThreadPoolMaximumSize();

  /**
   * @see java.util.concurrent.ThreadPoolExecutor#getActiveCount()
   */
  public int getCurrentThreadPoolActiveCount();

  /**
   * The maximum active thread pool size seen since the last reset of this statistic.
   */
  public int getThreadPoolActiveCountMax();

  /**
   * @see java.util.concurrent.ThreadPoolExecutor#getPoolSize()
   */
  public int getCurrentThreadPoolSize();

  /** The maximum number of threads in this pool since the last reset of this statistic. */
  public int getThreadPoolSizeMax();

  /** The current number of items queued for execution (pending start). */
  public int getCurrentThreadPoolQueueSize();

  /** The largest number of items queued since the last reset of this statistic. */
  public int getThreadPoolQueueSizeMax();

  /* The difference between maximumQueueSize and currentQueueSize */
  public int getCurrentThreadPoolQueueRemainingCapacity();

  /* The minimum remaining capacity in the system.  Note this is not a delta of two other metrics. - it's the minimum the size has been */
  public int getThreadPoolQueueRemainingCapacityMin();
}
