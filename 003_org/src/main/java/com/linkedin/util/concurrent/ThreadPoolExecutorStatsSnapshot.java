/*
 * Copies seven figures from a ThreadPoolExecutor at one moment into final fields and returns them
 * through getters. The second constructor takes the same values directly. The executor's getters
 * are read one after another without a shared lock, so under load the figures need not agree
 * exactly with each other.
 */
package com.linkedin.util.concurrent;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the current stats that were taken from a {@link ThreadPoolExecutor}
 */
public class ThreadPoolExecutorStatsSnapshot
{
  /**
   * Filled from the executor's core pool size.
   */
  private final int _minPoolSize;
  private final int _maxPoolSize;
  /**
   * getKeepAliveTime(SECONDS) truncates, so a 1500 ms keep-alive is stored as 1.
   */
  private final long _keepAliveTimeoutInSecs;
  private final int _poolSize;
  private final int _activeCount;
  private final int _largestPoolSize;
  /**
   * Number of tasks waiting in the queue at read time, not the queue's capacity.
   */
  private final int _queueSize;

  /**
   * Does a one time retrieval from the ThreadPoolExecutor.
   *
   * @param executor the executor to read the stats from
   */
  public ThreadPoolExecutorStatsSnapshot(ThreadPoolExecutor executor)
  {
    // Reads the executor's values in parameter order, taking the queue size from
    // getQueue().size().
    this(executor.getCorePoolSize(), executor.getMaximumPoolSize(),
         executor.getKeepAliveTime(TimeUnit.SECONDS), executor.getPoolSize(),
         executor.getActiveCount(), executor.getLargestPoolSize(),
         executor.getQueue().size());
  }

  public ThreadPoolExecutorStatsSnapshot(int minPoolSize, int maxPoolSize, long keepAliveTimeoutInSecs,
                                         int poolSize, int activeCount, int largestPoolSize, int queueSize)
  {
    _minPoolSize = minPoolSize;
    _maxPoolSize = maxPoolSize;
    _keepAliveTimeoutInSecs = keepAliveTimeoutInSecs;
    _poolSize = poolSize;
    _activeCount = activeCount;
    _largestPoolSize = largestPoolSize;
    _queueSize = queueSize;
  }

  public int getMinPoolSize()
  {
    return _minPoolSize;
  }

  public int getMaxPoolSize()
  {
    return _maxPoolSize;
  }

  public long getKeepAliveTimeoutInSecs()
  {
    return _keepAliveTimeoutInSecs;
  }

  public int getPoolSize()
  {
    return _poolSize;
  }

  public int getActiveCount()
  {
    return _activeCount;
  }

  public int getLargestPoolSize()
  {
    return _largestPoolSize;
  }

  public int getQueueSize()
  {
    return _queueSize;
  }
}
