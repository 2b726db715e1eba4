/*
 * Wraps another ConnectionPool so that, when debug logging is on, each checkout is timed through a
 * CallTracker, and the gathered statistics go to the debug log whenever the tracker rolls its
 * stats over. Checkin and getDBInterface pass straight through to the wrapped pool. The debug flag
 * is state shared between the checkout paths and the rollover listener. It is read once at
 * construction and refreshed only on rollover, so turning debug on at runtime starts timing only
 * after the next rollover.
 */
package org.lorleto.util.sql;

import com.linkedin.util.CallCompletion;
import com.linkedin.util.CallTracker;
import com.linkedin.util.CallTrackerImpl;
import com.linkedin.util.TrackerUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorleto.log.Log;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.config.ConfigHelper;

public class ConnectionPoolWithLogging implements ConnectionPool
{
    /**
     * Its debug level decides both whether checkouts are timed and whether rollover stats are
     * logged.
     */
    public static final Log log = Log.getLog(ConnectionPoolWithLogging.class.getName());

    private final ConnectionPool _connectionPool;
    private final CallTracker _callTracker;
    private final String _poolName;
    /**
     * Starts from the log level when the pool is built; each rollover reads it again.
     */
    private boolean _debugEnabled = log.isDebugEnabled();

    /**
     * Config's getters require a pool and a tracker through ConfigHelper.getRequired, while the
     * pool name may stay null and then appears as "null" in the log text.
     */
    public ConnectionPoolWithLogging(Config config)
    {
        this(config.getConnectionPool(), config.getCallTracker(), config.getPoolName());
    }

    /**
     * The tracker must be a CallTrackerImpl, because it is cast to that type to register the
     * rollover listener; any other CallTracker makes the constructor throw ClassCastException.
     */
    public ConnectionPoolWithLogging(ConnectionPool connectionPool, CallTracker callTracker, String poolName)
    {
        _connectionPool = connectionPool;
        _callTracker = callTracker;
        _poolName = poolName;
        ((CallTrackerImpl)callTracker).addStatsRolloverEventListener(new CallTracker.StatsRolloverEventListener() {
            @Override
            public void onStatsRollover(CallTracker.StatsRolloverEvent event) {
                // Each rollover passes in the stats of the finished period, and logCallData also
                // uses this moment to refresh the debug flag.
                logCallData(event.getCallStats());
            }
        });
    }

    /**
     * A call is started only when debug is on. Otherwise done stays null and the finally block
     * does nothing, so a checkout with debug off costs nothing extra.
     */
    public Connection checkout() throws SQLException
    {
        CallCompletion done = null;
        boolean success = false;
        try {
            if (_debugEnabled) {
                done = _callTracker.startCall();
            }
            Connection con = _connectionPool.checkout();
            success = true;
            return con;
        } finally {
            // Ends the call in finally, so checkouts that throw are still timed, as errors.
            if (done != null) {
                if (success) {
                    done.endCall();
                } else {
                    done.endCallWithError();
                }
            }
        }
    }

    public Connection checkout(long maxWait) throws SQLException, TimeOutException
    {
        // The flag is read once into a local. The finally block tests done rather than the flag,
        // so a rollover that changes _debugEnabled mid-call cannot leave a started call unended.
        boolean debugEnabled = _debugEnabled;
        CallCompletion done = null;
        boolean success = false;
        try {
            if (debugEnabled) {
                done = _callTracker.startCall();
            }
            // A TimeOutException or SQLException from the wrapped pool leaves success false, so
            // the call is ended with an error.
            Connection con = _connectionPool.checkout(maxWait);
            success = true;
            return con;
        } finally {
            if (done != null) {
                if (success) {
                    done.endCall();
                } else {
                    done.endCallWithError();
                }
            }
        }
    }

    private void logCallData(CallTracker.CallStats callTrackerStats) {

        // Refreshes the flag from the current log level under this wrapper's monitor; the checkout
        // methods read the field without taking that lock.
        synchronized (this) {
            _debugEnabled = log.isDebugEnabled();
        }
        // While debug is off, the period's stats are dropped rather than logged.
        if (_debugEnabled) {
            log.debug("ConnectionPool: " + TrackerUtil.toWaitTimeString(callTrackerStats) +
                    ", PoolName=" + _poolName +
                    ", ConnectionPool=" +_connectionPool.toString());
        }
    }

    /**
     * Checkin is not timed; only checkouts feed the tracker.
     */
    public void checkin(Connection con) {
        _connectionPool.checkin(con);
    }

    public DBInterface getDBInterface() {
        return _connectionPool.getDBInterface();
    }

    public static class Config {

        private ConnectionPool _connectionPool;
        /**
         * The default tracker is a CallTrackerImpl, which the constructor's cast needs; a tracker
         * given through setCallTracker has to be one as well.
         */
        private CallTracker _callTracker = new CallTrackerImpl(new CallTrackerImpl.Config());
        private String _poolName;

        public ConnectionPool getConnectionPool() {
            return (ConnectionPool) ConfigHelper.getRequired(_connectionPool);
        }

        public void setConnectionPool(ConnectionPool connectionPool) {
            _connectionPool = connectionPool;
        }
        public CallTracker getCallTracker() {return (CallTracker) ConfigHelper.getRequired(_callTracker);}
        public void setCallTracker(CallTracker callTracker) {_callTracker =callTracker;}
        public String getPoolName() {return _poolName;}
        public void setPoolName(String poolName) {_poolName = poolName;}

    }
}
