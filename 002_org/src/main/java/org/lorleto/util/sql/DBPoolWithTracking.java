/*
 * Wraps a DBPool so that each connection checkout is timed by a CallTracker, and exposes the
 * results together with the pool's own counters as JMX attributes. Both checkout methods bracket
 * the delegate call. They call startCall first, then endCall on success or endCallWithError on
 * failure, which feeds the tracker's wait-time and error figures. At each tracker snap, a listener
 * stores the pool's secondary stats in an atomic snapshot and then logs a summary, so every
 * create, destroy and check-in getter reads the interval that just closed. Check-in, the DB
 * interface and the other pool figures pass straight through to the wrapped pool.
 */
package org.lorleto.util.sql;

import com.linkedin.util.AbstractCallTrackerQueueInstrumentation;
import com.linkedin.util.CallCompletion;
import com.linkedin.util.CallTracker;
import com.linkedin.util.CallTrackerImpl;
import com.linkedin.util.CallTrackerListener;
import com.linkedin.util.CallTrackerStats;
import com.linkedin.util.TrackerUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicReference;

import org.lorleto.log.Log;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.clock.Clock;
import org.lorleto.util.clock.SystemClock;
import org.lorleto.util.clock.Timespan;
import org.lorleto.util.config.ConfigHelper;

/**
 * A ConnectionPool that wraps an existing DBPool and tracks statistics for when connections
 * are acquired from the pool.
 */
public class DBPoolWithTracking extends AbstractCallTrackerQueueInstrumentation implements ConnectionPool,
        DBPoolWithTrackingMBean {
    public static final Log log = Log.getLog(DBPoolWithTracking.class.getName());

    /**
     * The wrapped pool: every connection is obtained from it and returned to it, and reset()
     * clears its counters.
     */
    private final DBPool _dbPool;

    /**
     * Measures checkout wait times, using the clock and interval passed to the constructor; its
     * snaps drive the stats2 refresh and the debug log.
     */
    private final CallTracker _callTracker;
    private final String _poolName;

    /**
     * Read and written only through synchronized methods, so a change made through JMX is seen by
     * checkout threads; the constructor overwrites this initial value.
     */
    private boolean _trackingEnabled = false;
    /**
     * Combined with the logger's debug level in logCallData, and both must be on for a summary to
     * be written.
     */
    private boolean _logEnabled;

    // Latest snapshot of the pool's secondary stats, replaced on each call tracker snap.
    private final AtomicReference<DBPoolStats2> _dbPoolStats2Ref = new AtomicReference<DBPoolStats2>(
            new DBPoolStats2.Builder().build());

    /**
     * Unboxes the config values into primitives before delegating, so every flag must be non-null
     * by this point.
     */
    public DBPoolWithTracking(Config config) {
        this(config.getDBPool(),
                config.getPoolName(),
                config.isTrackingEnabled(),
                config.isTracking2Enabled(),
                config.getClock(),
                config.isLogEnabled(),
                config.getCallTrackerInterval());
    }

    /**
     * Pushes the pool name and tracking2 flag into the wrapped pool before building the tracker,
     * so the pool is labelled and has its stats2 setting from the start.
     */
    public DBPoolWithTracking(DBPool connectionPool, String poolName, boolean trackingEnabled, boolean tracking2Enabled,
            Clock clock, boolean logEnabled, Timespan callTrackerInterval) {
        _dbPool = connectionPool;

        _poolName = poolName;

        _trackingEnabled = trackingEnabled;
        _logEnabled = logEnabled;

        connectionPool.setDBPoolName(_poolName);

        connectionPool.setIsTracking2Enabled(tracking2Enabled);

        CallTrackerImpl.Config callTrackerConfig = new CallTrackerImpl.Config();
        callTrackerConfig.setClock(clock);
        callTrackerConfig.setInterval(callTrackerInterval);

        _callTracker = new CallTrackerImpl(callTrackerConfig);
        // The snapshot is stored before logging because logCallData reads it, so the log line
        // describes the same interval as the tracker stats in the event.
        _callTracker.addListener(new CallTrackerListener() {
            @Override
            public void onSnap(SnapEvent event) {
                _dbPoolStats2Ref.set(_dbPool.getAndResetStats2());
                logCallData(event.getStats());
            }
        });
    }

    @Override
    public Connection checkout() throws SQLException {
        // Read once into a local, so that a toggle through JMX during the checkout can neither end
        // a call that was never started nor leave a started call without an end.
        boolean trackingEnabled = isTrackingEnabled();
        CallCompletion done = null;
        if (trackingEnabled) {
            done = _callTracker.startCall();
        }
        // Stays false if the delegate throws, so the finally block records the attempt as an
        // error; this applies to SQLException and to runtime exceptions alike.
        boolean success = false;
        try {
            Connection con = _dbPool.checkout();
            success = true;
            return con;
        } finally {
            // done is null whenever tracking was off when the call began, so in that case nothing
            // is ended and the tracker never sees the checkout.
            if (trackingEnabled && (done != null)) {
                if (success) {
                    done.endCall();
                } else {
                    done.endCallWithError();
                }
            }
        }
    }

    @Override
    public Connection checkout(long maxWait) throws SQLException, TimeOutException {
        boolean trackingEnabled = isTrackingEnabled();
        CallCompletion done = null;
        if (trackingEnabled) {
            done = _callTracker.startCall();
        }
        boolean success = false;
        try {
            Connection con = _dbPool.checkout(maxWait);
            success = true;
            return con;
        } finally {
            if (trackingEnabled && (done != null)) {
                if (success) {
                    done.endCall();
                } else {
                    done.endCallWithError();
                }
            }
        }
    }

    /**
     * Example output: "ConnectionPool: PoolName=orders, <wait-time text>,
     * numberOfRateLimitEvents=3, <stats2>, PoolInfo: <pool>". The stats2 part appears only when
     * tracking2 is on, and the rate-limit count is read live from the pool rather than from the
     * snapshot.
     */
    private void logCallData(CallTrackerStats stats) {
        if (isLogEnabled() && log.isDebugEnabled()) {
            DBPoolStats2 poolStats2 = getDBPoolStats2();
            StringBuilder sb = new StringBuilder();
            sb
                    .append("ConnectionPool: PoolName=")
                    .append(_poolName)
                    .append(", ")
                    .append(TrackerUtil.toWaitTimeString(stats))
                    .append(", numberOfRateLimitEvents=" + getNumberOfRateLimitEvents());
            if (isTracking2Enabled()) {
                sb.append(", ").append(poolStats2.toString());
            }
            sb
                    .append(", PoolInfo: " + _dbPool.toString());

            log.debug(sb.toString());
        }
    }

    @Override
    public void checkin(Connection con) {
        // No tracker call is made here, so check-ins are not part of the wait-time or error
        // figures.
        _dbPool.checkin(con);
    }

    @Override
    public DBInterface getDBInterface() {
        return _dbPool.getDBInterface();
    }

    @Override
    public String getPoolName() {
        return _poolName;
    }

    @Override
    protected CallTracker getCallTracker() {
        return _callTracker;
    }

    @Override
    protected CallTrackerStats getCallTrackerStats() {
        return _callTracker.getStats();
    }

    /**
     * Reports the peak queue size from the tracker stats, not the current queue length.
     */
    @Override
    public int getQueueSize() {
        return getQueueSizeMax();
    }

    @Override
    public double getAverageWaitTime() {
        return getWaitTimeAvg();
    }

    @Override
    public double getAverageWaitTimeStandardDeviation() {
        return getWaitTimeStdDev();
    }

    /**
     * Counts checkout attempts the tracker saw, not open connections, and it does not grow while
     * tracking is off.
     */
    @Override
    public long getNumberOfConnections() {
        return getCurrentEnqueueCountTotal();
    }

    /**
     * Failed tracked checkouts, including timeouts from checkout(maxWait) and any exception from
     * the wrapped pool.
     */
    @Override
    public long getNumberOfErrors() {
        return getCurrentErrorCountTotal();
    }

    @Override
    public long getNumberOfConnectionsInLastSecond() {
        return getEnqueuesInLastSecond();
    }

    @Override
    public long getTimeSinceLastConnection() {
        return getTimeSinceLastEnqueue();
    }

    @Override
    public String getConnectionPoolInfo() {
        return _dbPool.toString();
    }

    @Override
    public synchronized boolean isTrackingEnabled() {
        return _trackingEnabled;
    }

    /**
     * Any call, even with the current value, also runs reset(), which clears the tracker and the
     * pool's max-concurrency, rate-limit and stats2 counters.
     */
    @Override
    public synchronized void setTrackingEnabled(boolean trackingEnabled) {
        _trackingEnabled = trackingEnabled;
        reset();
    }

    @Override
    public boolean isLogEnabled() {
        return _logEnabled;
    }

    public synchronized void setLogEnabled(boolean logEnabled) {
        _logEnabled = logEnabled;
    }

    @Override
    public synchronized void reset() {
        _callTracker.reset();
        _dbPool.resetMaxActiveObjectCount();
        _dbPool.resetNumberOfRateLimitEvents();
        _dbPool.resetStats2();
    }

    @Override
    public int getMaximumNumberOfConnections() {
        return _dbPool.getCapacity();
    }

    @Override
    public int getNumberOfIdleConnectionsInPool() {
        return _dbPool.getNumIdleObjects();
    }

    @Override
    public int getNumberOfCheckedOutConnections() {
        return _dbPool.getNumActiveObjects();
    }

    /**
     * Returns null rather than a string when the pool returns no life expectancy;
     * getExpirationDelay below does the same.
     */
    @Override
    public String getLifeExpectancy() {
        Timespan expectancy = _dbPool.getLifeExpectancy();
        return expectancy != null ? expectancy.toString() : null;
    }

    @Override
    public String getExpirationDelay() {
        Timespan expirationDelay = _dbPool.getExpirationDelay();
        return expirationDelay != null ? expirationDelay.toString() : null;
    }

    @Override
    public int getMaximumUsage() {
        return _dbPool.getMaxUsageCount();
    }

    @Override
    public int getMaximumConcurrency() {
        return _dbPool.getMaxActiveObjectCount();
    }

    @Override
    public long getNumberOfRateLimitEvents() {
        return _dbPool.getNumberOfRateLimitEvents();
    }

    @Override
    public int getRateLimitCreationsPerSecond() {
        return _dbPool.getRateLimitCreationsPerSecond();
    }

    @Override
    public void setRateLimitCreationsPerSecond(int rateLimitConnectionsPerSecond) {
        _dbPool.setRateLimitCreationsPerSecond(rateLimitConnectionsPerSecond);
    }

    @Override
    public boolean isDestroyObjectsAsynchronously() {
        return _dbPool.getIsDestroyObjectsAsynchronously();
    }

    /**
     * Clears only the max-concurrency counter, while the tracker and the other pool counters are
     * left as they are.
     */
    @Override
    public void resetMaximumConcurrency() {
        _dbPool.resetMaxActiveObjectCount();
    }

    @Override
    public String toString() {
        return _poolName;
    }

    /**
     * Before the first snap, this returns the empty snapshot built when the field was initialised.
     */
    private DBPoolStats2 getDBPoolStats2() {
        return _dbPoolStats2Ref.get();
    }

    @Override
    public boolean isTracking2Enabled() {
        return _dbPool.getIsTracking2Enabled();
    }

    /**
     * Clears the snapshot first, so the getters do not show figures gathered under the previous
     * setting; values fill in again at the next snap.
     */
    @Override
    public void setTracking2Enabled(boolean isTracking2Enabled) {
        _dbPoolStats2Ref.set(new DBPoolStats2.Builder().build());
        _dbPool.setIsTracking2Enabled(isTracking2Enabled);
    }

    /**
     * This getter and every stats2 getter below read the snapshot from the last snap, so they
     * describe the last completed tracker interval rather than live values.
     */
    @Override
    public int getCreateConnSucceededCount() {
        return getDBPoolStats2().getCreateConnSucceededLatencyStats().getCount();
    }

    @Override
    public double getCreateConnSucceededLatencyAvg() {
        return getDBPoolStats2().getCreateConnSucceededLatencyStats().getAverage();
    }

    @Override
    public double getCreateConnSucceededLatencyStdDev() {
        return getDBPoolStats2().getCreateConnSucceededLatencyStats().getStandardDeviation();
    }

    @Override
    public long getCreateConnSucceededLatencyMin() {
        return getDBPoolStats2().getCreateConnSucceededLatencyStats().getMinimum();
    }

    @Override
    public long getCreateConnSucceededLatencyMax() {
        return getDBPoolStats2().getCreateConnSucceededLatencyStats().getMaximum();
    }

    @Override
    public long getCreateConnSucceededLatency50Pct() {
        return getDBPoolStats2().getCreateConnSucceededLatencyStats().get50Pct();
    }

    @Override
    public long getCreateConnSucceededLatency90Pct() {
        return getDBPoolStats2().getCreateConnSucceededLatencyStats().get90Pct();
    }

    @Override
    public long getCreateConnSucceededLatency95Pct() {
        return getDBPoolStats2().getCreateConnSucceededLatencyStats().get95Pct();
    }

    @Override
    public long getCreateConnSucceededLatency99Pct() {
        return getDBPoolStats2().getCreateConnSucceededLatencyStats().get99Pct();
    }

    @Override
    public int getCreateConnFailedCount() {
        return getDBPoolStats2().getCreateConnFailedLatencyStats().getCount();
    }

    @Override
    public double getCreateConnFailedLatencyAvg() {
        return getDBPoolStats2().getCreateConnFailedLatencyStats().getAverage();
    }

    @Override
    public double getCreateConnFailedLatencyStdDev() {
        return getDBPoolStats2().getCreateConnFailedLatencyStats().getStandardDeviation();
    }

    @Override
    public long getCreateConnFailedLatencyMin() {
        return getDBPoolStats2().getCreateConnFailedLatencyStats().getMinimum();
    }

    @Override
    public long getCreateConnFailedLatencyMax() {
        return getDBPoolStats2().getCreateConnFailedLatencyStats().getMaximum();
    }

    @Override
    public long getCreateConnFailedLatency50Pct() {
        return getDBPoolStats2().getCreateConnFailedLatencyStats().get50Pct();
    }

    @Override
    public long getCreateConnFailedLatency90Pct() {
        return getDBPoolStats2().getCreateConnFailedLatencyStats().get90Pct();
    }

    @Override
    public long getCreateConnFailedLatency95Pct() {
        return getDBPoolStats2().getCreateConnFailedLatencyStats().get95Pct();
    }

    @Override
    public long getCreateConnFailedLatency99Pct() {
        return getDBPoolStats2().getCreateConnFailedLatencyStats().get99Pct();
    }

    @Override
    public int getCreateConnCount() {
        return getDBPoolStats2().getCreateConnConcurrencyStats().getCount();
    }

    @Override
    public double getCreateConnConcurrencyAvg() {
        return getDBPoolStats2().getCreateConnConcurrencyStats().getAverage();
    }

    @Override
    public double getCreateConnConcurrencyStdDev() {
        return getDBPoolStats2().getCreateConnConcurrencyStats().getStandardDeviation();
    }

    @Override
    public long getCreateConnConcurrencyMin() {
        return getDBPoolStats2().getCreateConnConcurrencyStats().getMinimum();
    }

    @Override
    public long getCreateConnConcurrencyMax() {
        return getDBPoolStats2().getCreateConnConcurrencyStats().getMaximum();
    }

    @Override
    public long getCreateConnConcurrency50Pct() {
        return getDBPoolStats2().getCreateConnConcurrencyStats().get50Pct();
    }

    @Override
    public long getCreateConnConcurrency90Pct() {
        return getDBPoolStats2().getCreateConnConcurrencyStats().get90Pct();
    }

    @Override
    public long getCreateConnConcurrency95Pct() {
        return getDBPoolStats2().getCreateConnConcurrencyStats().get95Pct();
    }

    @Override
    public long getCreateConnConcurrency99Pct() {
        return getDBPoolStats2().getCreateConnConcurrencyStats().get99Pct();
    }

    @Override
    public int getDestroyConnCount() {
        return getDBPoolStats2().getDestroyConnLatencyStats().getCount();
    }

    @Override
    public double getDestroyConnLatencyAvg() {
        return getDBPoolStats2().getDestroyConnLatencyStats().getAverage();
    }

    @Override
    public double getDestroyConnLatencyStdDev() {
        return getDBPoolStats2().getDestroyConnLatencyStats().getStandardDeviation();
    }

    @Override
    public long getDestroyConnLatencyMin() {
        return getDBPoolStats2().getDestroyConnLatencyStats().getMinimum();
    }

    @Override
    public long getDestroyConnLatencyMax() {
        return getDBPoolStats2().getDestroyConnLatencyStats().getMaximum();
    }

    @Override
    public long getDestroyConnLatency50Pct() {
        return getDBPoolStats2().getDestroyConnLatencyStats().get50Pct();
    }

    @Override
    public long getDestroyConnLatency90Pct() {
        return getDBPoolStats2().getDestroyConnLatencyStats().get90Pct();
    }

    @Override
    public long getDestroyConnLatency95Pct() {
        return getDBPoolStats2().getDestroyConnLatencyStats().get95Pct();
    }

    @Override
    public long getDestroyConnLatency99Pct() {
        return getDBPoolStats2().getDestroyConnLatencyStats().get99Pct();
    }

    /**
     * The count comes from the checkout-duration series, and the usage-count series below has no
     * count getter of its own.
     */
    @Override
    public int getCheckinConnCount() {
        return getDBPoolStats2().getCheckinConnCheckoutDurationStats().getCount();
    }

    @Override
    public double getCheckinConnCheckoutDurationAvg() {
        return getDBPoolStats2().getCheckinConnCheckoutDurationStats().getAverage();
    }

    @Override
    public double getCheckinConnCheckoutDurationStdDev() {
        return getDBPoolStats2().getCheckinConnCheckoutDurationStats().getStandardDeviation();
    }

    @Override
    public long getCheckinConnCheckoutDurationMin() {
        return getDBPoolStats2().getCheckinConnCheckoutDurationStats().getMinimum();
    }

    @Override
    public long getCheckinConnCheckoutDurationMax() {
        return getDBPoolStats2().getCheckinConnCheckoutDurationStats().getMaximum();
    }

    @Override
    public long getCheckinConnCheckoutDuration50Pct() {
        return getDBPoolStats2().getCheckinConnCheckoutDurationStats().get50Pct();
    }

    @Override
    public long getCheckinConnCheckoutDuration90Pct() {
        return getDBPoolStats2().getCheckinConnCheckoutDurationStats().get90Pct();
    }

    @Override
    public long getCheckinConnCheckoutDuration95Pct() {
        return getDBPoolStats2().getCheckinConnCheckoutDurationStats().get95Pct();
    }

    @Override
    public long getCheckinConnCheckoutDuration99Pct() {
        return getDBPoolStats2().getCheckinConnCheckoutDurationStats().get99Pct();
    }

    @Override
    public double getCheckinConnUsageCountAvg() {
        return getDBPoolStats2().getCheckinConnUsageCountStats().getAverage();
    }

    @Override
    public double getCheckinConnUsageCountStdDev() {
        return getDBPoolStats2().getCheckinConnUsageCountStats().getStandardDeviation();
    }

    @Override
    public long getCheckinConnUsageCountMin() {
        return getDBPoolStats2().getCheckinConnUsageCountStats().getMinimum();
    }

    @Override
    public long getCheckinConnUsageCountMax() {
        return getDBPoolStats2().getCheckinConnUsageCountStats().getMaximum();
    }

    @Override
    public long getCheckinConnUsageCount50Pct() {
        return getDBPoolStats2().getCheckinConnUsageCountStats().get50Pct();
    }

    @Override
    public long getCheckinConnUsageCount90Pct() {
        return getDBPoolStats2().getCheckinConnUsageCountStats().get90Pct();
    }

    @Override
    public long getCheckinConnUsageCount95Pct() {
        return getDBPoolStats2().getCheckinConnUsageCountStats().get95Pct();
    }

    @Override
    public long getCheckinConnUsageCount99Pct() {
        return getDBPoolStats2().getCheckinConnUsageCountStats().get99Pct();
    }

    /**
     * Mutable settings holder whose defaults turn tracking, tracking2 and logging on and use the
     * system clock and the tracker's default interval.
     */
    public static class Config {

        private DBPool _dbPool;

        private String _poolName;

        private Boolean _trackingEnabled = true;
        private Boolean _tracking2Enabled = true;

        private Clock _clock = new SystemClock();

        private Boolean _logEnabled = true;

        private Timespan _callTrackerInterval = CallTrackerImpl.DEFAULT_INTERVAL;

        public DBPool getDBPool() {
            // The pool, name, clock, tracking flag and log flag go through
            // ConfigHelper.getRequired, while tracking2 and the interval are returned as they were
            // set.
            return ConfigHelper.getRequired(_dbPool);
        }

        public void setDBPool(DBPool connectionPool) {
            _dbPool = connectionPool;
        }

        public String getPoolName() {
            return ConfigHelper.getRequired(_poolName);
        }

        public void setPoolName(String poolName) {
            _poolName = poolName;
        }

        public Clock getClock() {
            return ConfigHelper.getRequired(_clock);
        }

        public void setClock(Clock clock) {
            _clock = clock;
        }

        public Boolean isTrackingEnabled() {
            return ConfigHelper.getRequired(_trackingEnabled);
        }

        public void setTrackingEnabled(Boolean trackingEnabled) {
            _trackingEnabled = trackingEnabled;
        }

        /**
         * Returned without getRequired, so a null set here reaches the constructor's unboxing and
         * fails there with a NullPointerException.
         */
        public Boolean isTracking2Enabled() {
            return _tracking2Enabled;
        }

        public void setTracking2Enabled(Boolean tracking2Enabled) {
            _tracking2Enabled = tracking2Enabled;
        }

        public Boolean isLogEnabled() {
            return ConfigHelper.getRequired(_logEnabled);
        }

        public void setLogEnabled(Boolean logEnabled) {
            _logEnabled = logEnabled;
        }

        /**
         * Passed on as it is to the tracker config in the constructor.
         */
        public Timespan getCallTrackerInterval() {
            return _callTrackerInterval;
        }

        public void setCallTrackerInterval(Timespan callTrackerInterval) {
            _callTrackerInterval = callTrackerInterval;
        }
    }

}
