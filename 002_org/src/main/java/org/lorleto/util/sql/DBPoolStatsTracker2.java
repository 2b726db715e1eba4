/*
 * Collects DBPool measurements in six LongTracking series and turns them into DBPoolStats2
 * snapshots. Every public method is synchronized on the tracker, so a snapshot never mixes values
 * from before and after a concurrent update. getStatsAndReset reads and clears under one lock, so
 * no value can fall between the two steps.
 */
package org.lorleto.util.sql;

import com.linkedin.util.stats.LongTracking;

public class DBPoolStatsTracker2
{
  private final LongTracking _createConnSucceededLatencyTracker = new LongTracking();
  private final LongTracking _createConnFailedLatencyTracker = new LongTracking();
  private final LongTracking _createConnConcurrencyTracker = new LongTracking();
  private final LongTracking _destroyConnLatencyTracker = new LongTracking();
  private final LongTracking _checkinConnCheckoutDurationTracker = new LongTracking();
  private final LongTracking _checkinConnUsageCountTracker = new LongTracking();

  /**
   * Each call adds its latency to either the succeeded or the failed series, and it always adds
   * pendingCreations to the concurrency series; e.g. (true, 40, 3) adds 40 to succeeded and 3 to
   * concurrency.
   */
  public synchronized void trackCreateConn(boolean succeeded, long elapsedMillis, int pendingCreations)
  {  
    if (succeeded)
    {
      _createConnSucceededLatencyTracker.addValue(elapsedMillis);
    }
    else
    {
      _createConnFailedLatencyTracker.addValue(elapsedMillis);
    }
    
    _createConnConcurrencyTracker.addValue(pendingCreations);
  }
  
  public synchronized void trackDestroyConn(long elapsedMillis)
  {
    _destroyConnLatencyTracker.addValue(elapsedMillis);
  }
  
  public synchronized void trackCheckinConnToPool(long checkoutDurationMillis, int usageCount)
  {
    _checkinConnCheckoutDurationTracker.addValue(checkoutDurationMillis);
    _checkinConnUsageCountTracker.addValue(usageCount);
  }
  
  public synchronized void reset()
  {
    resetInternal();
  }

  /**
   * Not synchronized itself; callers must already hold the tracker's lock, as reset and
   * getStatsAndReset do.
   */
  private void resetInternal()
  {
    _createConnSucceededLatencyTracker.reset();
    _createConnFailedLatencyTracker.reset();
    _createConnConcurrencyTracker.reset();
    _destroyConnLatencyTracker.reset();
    _checkinConnCheckoutDurationTracker.reset();
    _checkinConnUsageCountTracker.reset();
  }

  public synchronized DBPoolStats2 getStats()
  {
    return getStatsInternal();
  }

  private DBPoolStats2 getStatsInternal()
  {
    DBPoolStats2.Builder builder = new DBPoolStats2.Builder();

    builder.setCreateConnSucceededLatencyStats(_createConnSucceededLatencyTracker.getStats())
           .setCreateConnFailedLatencyStats(_createConnFailedLatencyTracker.getStats())
           .setCreateConnConcurrencyStats(_createConnConcurrencyTracker.getStats())
           .setDestroyConnLatencyStats(_destroyConnLatencyTracker.getStats())
           .setCheckinConnCheckoutDurationStats(_checkinConnCheckoutDurationTracker.getStats())
           .setCheckinConnUsageCountStats(_checkinConnUsageCountTracker.getStats());
    
    return builder.build();
  }

  public synchronized DBPoolStats2 getStatsAndReset()
  {
    DBPoolStats2 stats = getStatsInternal();
    resetInternal();
    return stats;
  }
}
