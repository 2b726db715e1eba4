/*
 * Immutable snapshot of six LongStats series describing a DBPool: creation latency split into
 * succeeded and failed attempts, the pending creations seen at each creation, destroy latency,
 * and, for each checkin, the checkout duration and usage count. Instances come only from
 * Builder.build, which fills any unset series with a new default ImmutableLongStats, so getters
 * and toString can rely on non-null values. DBPoolStatsTracker2 builds one from its trackers, and
 * toString flattens all six series into a single line.
 */
package org.lorleto.util.sql;

import com.linkedin.util.stats.ImmutableLongStats;
import com.linkedin.util.stats.LongStats;

public class DBPoolStats2
{
  /**
   * Milliseconds taken by connection creations that returned a connection, as fed by DBPool.create
   * through the tracker.
   */
  private final LongStats _createConnSucceededLatencyStats;
  /**
   * Milliseconds taken by creation attempts where getConnection threw.
   */
  private final LongStats _createConnFailedLatencyStats;
  /**
   * Not a latency: each value is the pool's pending-creation count at the moment a creation
   * finished.
   */
  private final LongStats _createConnConcurrencyStats;
  /**
   * Milliseconds each DBPool.destroy call took, including the close.
   */
  private final LongStats _destroyConnLatencyStats;
  /**
   * Milliseconds a connection spent checked out, one value per checkin.
   */
  private final LongStats _checkinConnCheckoutDurationStats;
  /**
   * The usage count passed with each checkin.
   */
  private final LongStats _checkinConnUsageCountStats;

  /**
   * Mutable builder; each setter returns this so calls can be chained, and a later call for the
   * same series replaces the earlier value.
   */
  public static class Builder
  {
    private LongStats _createConnSucceededLatencyStats;
    private LongStats _createConnFailedLatencyStats;
    private LongStats _createConnConcurrencyStats;
    private LongStats _destroyConnLatencyStats;
    private LongStats _checkinConnCheckoutDurationStats;
    private LongStats _checkinConnUsageCountStats;

    public Builder setCreateConnSucceededLatencyStats(LongStats stats)
    {
      _createConnSucceededLatencyStats = stats;
      return this;
    }

    public Builder setCreateConnFailedLatencyStats(LongStats stats)
    {
      _createConnFailedLatencyStats = stats;
      return this;
    }

    public Builder setCreateConnConcurrencyStats(LongStats stats)
    {
      _createConnConcurrencyStats = stats;
      return this;
    }

    public Builder setDestroyConnLatencyStats(LongStats stats)
    {
      _destroyConnLatencyStats = stats;
      return this;
    }
    
    public Builder setCheckinConnCheckoutDurationStats(LongStats stats)
    {
      _checkinConnCheckoutDurationStats = stats;
      return this;
    }
    
    public Builder setCheckinConnUsageCountStats(LongStats stats)
    {
      _checkinConnUsageCountStats = stats;
      return this;
    }

    /**
     * Nulls are checked per field, so a builder with only some series set still yields a complete
     * snapshot; e.g. setting only destroy latency gives five default ImmutableLongStats and the
     * one supplied series. Because the defaults are stored back into the builder, a second build
     * reuses the same objects.
     */
    public DBPoolStats2 build()
    {
      if (_createConnSucceededLatencyStats == null)
      {
        _createConnSucceededLatencyStats = new ImmutableLongStats();
      }
      
      if (_createConnFailedLatencyStats == null)
      {
        _createConnFailedLatencyStats = new ImmutableLongStats();
      }
      
      if (_createConnConcurrencyStats == null)
      {
        _createConnConcurrencyStats = new ImmutableLongStats();
      }

      if (_destroyConnLatencyStats == null)
      {
        _destroyConnLatencyStats = new ImmutableLongStats();
      }
      
      if (_checkinConnCheckoutDurationStats == null)
      {
        _checkinConnCheckoutDurationStats = new ImmutableLongStats();
      }
      
      if (_checkinConnUsageCountStats == null)
      {
        _checkinConnUsageCountStats = new ImmutableLongStats();
      }

      return new DBPoolStats2(this);
    }
  }

  /**
   * Private so that instances can only be built through Builder, which has already replaced nulls;
   * the constructor copies references and does no checks of its own.
   */
  private DBPoolStats2(Builder builder)
  {
    _createConnSucceededLatencyStats = builder._createConnSucceededLatencyStats;
    _createConnFailedLatencyStats = builder._createConnFailedLatencyStats;
    _createConnConcurrencyStats = builder._createConnConcurrencyStats;
    _destroyConnLatencyStats = builder._destroyConnLatencyStats;
    _checkinConnCheckoutDurationStats = builder._checkinConnCheckoutDurationStats;
    _checkinConnUsageCountStats = builder._checkinConnUsageCountStats;
  }

  /**
   * Each getter returns the stored LongStats object itself.
   */
  public LongStats getCreateConnSucceededLatencyStats()
  {
    return _createConnSucceededLatencyStats;
  }

  public LongStats getCreateConnFailedLatencyStats()
  {
    return _createConnFailedLatencyStats;
  }

  public LongStats getCreateConnConcurrencyStats()
  {
    return _createConnConcurrencyStats;
  }

  public LongStats getDestroyConnLatencyStats()
  {
    return _destroyConnLatencyStats;
  }
  
  public LongStats getCheckinConnCheckoutDurationStats()
  {
    return _checkinConnCheckoutDurationStats;
  }
  
  public LongStats getCheckinConnUsageCountStats()
  {
    return _checkinConnUsageCountStats;
  }
  
  /**
   * Writes each series as "name: count=, min=, max=, avg=, stdev=, 50Pct=, 90Pct=, 95Pct=, 99Pct="
   * with the values filled in, in field order, joined by ", ".
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();

    sb
      .append("createConnSucceededLatency: count=").append(_createConnSucceededLatencyStats.getCount()).append(", min=")
      .append(_createConnSucceededLatencyStats.getMinimum()).append(", max=")
      .append(_createConnSucceededLatencyStats.getMaximum()).append(", avg=")
      .append(_createConnSucceededLatencyStats.getAverage()).append(", stdev=")
      .append(_createConnSucceededLatencyStats.getStandardDeviation()).append(", 50Pct=")
      .append(_createConnSucceededLatencyStats.get50Pct()).append(", 90Pct=")
      .append(_createConnSucceededLatencyStats.get90Pct()).append(", 95Pct=")
      .append(_createConnSucceededLatencyStats.get95Pct()).append(", 99Pct=")
      .append(_createConnSucceededLatencyStats.get99Pct());

    sb.append(", ");

    sb
      .append("createConnFailedLatency: count=").append(_createConnFailedLatencyStats.getCount()).append(", min=")
      .append(_createConnFailedLatencyStats.getMinimum()).append(", max=")
      .append(_createConnFailedLatencyStats.getMaximum()).append(", avg=")
      .append(_createConnFailedLatencyStats.getAverage()).append(", stdev=")
      .append(_createConnFailedLatencyStats.getStandardDeviation()).append(", 50Pct=")
      .append(_createConnFailedLatencyStats.get50Pct()).append(", 90Pct=")
      .append(_createConnFailedLatencyStats.get90Pct()).append(", 95Pct=")
      .append(_createConnFailedLatencyStats.get95Pct()).append(", 99Pct=")
      .append(_createConnFailedLatencyStats.get99Pct());

    sb.append(", ");

    sb
      .append("createConnConcurrency: count=").append(_createConnConcurrencyStats.getCount()).append(", min=")
      .append(_createConnConcurrencyStats.getMinimum()).append(", max=")
      .append(_createConnConcurrencyStats.getMaximum()).append(", avg=")
      .append(_createConnConcurrencyStats.getAverage()).append(", stdev=")
      .append(_createConnConcurrencyStats.getStandardDeviation()).append(", 50Pct=")
      .append(_createConnConcurrencyStats.get50Pct()).append(", 90Pct=")
      .append(_createConnConcurrencyStats.get90Pct()).append(", 95Pct=")
      .append(_createConnConcurrencyStats.get95Pct()).append(", 99Pct=")
      .append(_createConnConcurrencyStats.get99Pct());

    sb.append(", ");

    sb
      .append("destroyConnLatency: count=").append(_destroyConnLatencyStats.getCount()).append(", min=")
      .append(_destroyConnLatencyStats.getMinimum()).append(", max=")
      .append(_destroyConnLatencyStats.getMaximum()).append(", avg=")
      .append(_destroyConnLatencyStats.getAverage()).append(", stdev=")
      .append(_destroyConnLatencyStats.getStandardDeviation()).append(", 50Pct=")
      .append(_destroyConnLatencyStats.get50Pct()).append(", 90Pct=")
      .append(_destroyConnLatencyStats.get90Pct()).append(", 95Pct=")
      .append(_destroyConnLatencyStats.get95Pct()).append(", 99Pct=")
      .append(_destroyConnLatencyStats.get99Pct());

    sb.append(", ");

    sb
      .append("checkinConnCheckoutDuration: count=").append(_checkinConnCheckoutDurationStats.getCount()).append(", min=")
      .append(_checkinConnCheckoutDurationStats.getMinimum()).append(", max=")
      .append(_checkinConnCheckoutDurationStats.getMaximum()).append(", avg=")
      .append(_checkinConnCheckoutDurationStats.getAverage()).append(", stdev=")
      .append(_checkinConnCheckoutDurationStats.getStandardDeviation()).append(", 50Pct=")
      .append(_checkinConnCheckoutDurationStats.get50Pct()).append(", 90Pct=")
      .append(_checkinConnCheckoutDurationStats.get90Pct()).append(", 95Pct=")
      .append(_checkinConnCheckoutDurationStats.get95Pct()).append(", 99Pct=")
      .append(_checkinConnCheckoutDurationStats.get99Pct());
    
    sb.append(", ");

    // Last block, with nothing appended after it, so the string ends with the usage-count 99th
    // percentile and has no trailing separator.
    sb
      .append("checkinConnUsageCount: count=").append(_checkinConnUsageCountStats.getCount()).append(", min=")
      .append(_checkinConnUsageCountStats.getMinimum()).append(", max=")
      .append(_checkinConnUsageCountStats.getMaximum()).append(", avg=")
      .append(_checkinConnUsageCountStats.getAverage()).append(", stdev=")
      .append(_checkinConnUsageCountStats.getStandardDeviation()).append(", 50Pct=")
      .append(_checkinConnUsageCountStats.get50Pct()).append(", 90Pct=")
      .append(_checkinConnUsageCountStats.get90Pct()).append(", 95Pct=")
      .append(_checkinConnUsageCountStats.get95Pct()).append(", 99Pct=")
      .append(_checkinConnUsageCountStats.get99Pct());
    
    return sb.toString();
  }
}
