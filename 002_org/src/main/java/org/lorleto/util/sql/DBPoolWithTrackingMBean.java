/*
 * Declares the JMX view of a tracked connection pool. It covers checkout wait and error figures
 * from the call tracker, live pool counters, and switches for tracking, logging and rate limiting.
 * It also covers per-interval stats for connection creation, destruction and check-in. In the
 * implementation those last attributes read a snapshot refreshed at each tracker snap, so they
 * change only once per interval.
 */
package org.lorleto.util.sql;

import com.linkedin.util.CallTrackerQueueInstrumentation;

/**
 * Interface for accessing DBPoolWithTracking statistics through JMX
 * 
 * @see DBPoolWithTracking
 */
public interface DBPoolWithTrackingMBean extends CallTrackerQueueInstrumentation
{
  String getPoolName();
  
  /**
   * Implemented as the peak queue size from the tracker stats, not the current length.
   */
  int getQueueSize();
  
  double getAverageWaitTime();

  double getAverageWaitTimeStandardDeviation();

  /**
   * Counts checkout attempts the tracker recorded, not open connections.
   */
  long getNumberOfConnections();

  long getNumberOfErrors();

  long getNumberOfConnectionsInLastSecond();

  long getTimeSinceLastConnection();

  String getConnectionPoolInfo();

  boolean isTrackingEnabled();

  /**
   * The implementation also resets the tracker and pool counters on every call.
   */
  void setTrackingEnabled(boolean trackingEnabled);

  void setLogEnabled(boolean logEnabled);
  
  boolean isLogEnabled();

  int getMaximumNumberOfConnections();
  
  int getNumberOfIdleConnectionsInPool();
  
  int getNumberOfCheckedOutConnections();
  
  String getLifeExpectancy();
  
  String getExpirationDelay();
  
  int getMaximumUsage();
  
  int getMaximumConcurrency();
  
  boolean isDestroyObjectsAsynchronously();
  
  /**
   * Clears only the maximum-concurrency counter.
   */
  void resetMaximumConcurrency();

  long getNumberOfRateLimitEvents();

  int getRateLimitCreationsPerSecond();
  
  void setRateLimitCreationsPerSecond(int rateLimitConnectionsPerSecond);

  boolean isTracking2Enabled();
  
  /**
   * The implementation empties the stats2 snapshot before switching.
   */
  void setTracking2Enabled(boolean tracking2Enabled);
  
  int getCreateConnSucceededCount();
  
  double getCreateConnSucceededLatencyAvg();

  double getCreateConnSucceededLatencyStdDev();

  long getCreateConnSucceededLatencyMin();

  long getCreateConnSucceededLatencyMax();

  long getCreateConnSucceededLatency50Pct();

  long getCreateConnSucceededLatency90Pct();

  long getCreateConnSucceededLatency95Pct();

  long getCreateConnSucceededLatency99Pct();

  
  int getCreateConnFailedCount();
  
  double getCreateConnFailedLatencyAvg();

  double getCreateConnFailedLatencyStdDev();

  long getCreateConnFailedLatencyMin();

  long getCreateConnFailedLatencyMax();

  long getCreateConnFailedLatency50Pct();

  long getCreateConnFailedLatency90Pct();

  long getCreateConnFailedLatency95Pct();

  long getCreateConnFailedLatency99Pct();

  
  int getCreateConnCount();
  
  double getCreateConnConcurrencyAvg();

  double getCreateConnConcurrencyStdDev();

  long getCreateConnConcurrencyMin();

  long getCreateConnConcurrencyMax();

  long getCreateConnConcurrency50Pct();

  long getCreateConnConcurrency90Pct();

  long getCreateConnConcurrency95Pct();

  long getCreateConnConcurrency99Pct();
  
  
  
  int getDestroyConnCount();
  
  double getDestroyConnLatencyAvg();

  double getDestroyConnLatencyStdDev();

  long getDestroyConnLatencyMin();

  long getDestroyConnLatencyMax();

  long getDestroyConnLatency50Pct();

  long getDestroyConnLatency90Pct();

  long getDestroyConnLatency95Pct();

  long getDestroyConnLatency99Pct();

  
  /**
   * Count of the checkout-duration series; the usage-count attributes have no count of their own.
   */
  int getCheckinConnCount();
  
  double getCheckinConnCheckoutDurationAvg();

  double getCheckinConnCheckoutDurationStdDev();

  long getCheckinConnCheckoutDurationMin();

  long getCheckinConnCheckoutDurationMax();

  long getCheckinConnCheckoutDuration50Pct();

  long getCheckinConnCheckoutDuration90Pct();

  long getCheckinConnCheckoutDuration95Pct();

  long getCheckinConnCheckoutDuration99Pct();
  
  
  
  double getCheckinConnUsageCountAvg();

  double getCheckinConnUsageCountStdDev();

  long getCheckinConnUsageCountMin();

  long getCheckinConnUsageCountMax();

  long getCheckinConnUsageCount50Pct();

  long getCheckinConnUsageCount90Pct();

  long getCheckinConnUsageCount95Pct();

  long getCheckinConnUsageCount99Pct();
  
  
  /**
   * Clears the tracker and the pool's max-concurrency, rate-limit and stats2 counters.
   */
  void reset();

}
