/*
 * Pools JDBC connections on top of an ObjectPool base: create opens a connection from the
 * DBSource, sets its auto-commit mode and wraps it, checkout and checkin hand those wrappers out
 * and take them back, and destroy or destroyTimedOut unwrap them to close or abort the driver
 * connection. Wrapping is one layer (PooledConnection) when auto-commit is off and two
 * (AutoCommitOnlyConnection over PooledConnection) when it is on, and destroy expects that same
 * depth. Timing and usage figures go to a DBPoolStatsTracker2 held in an AtomicReference, but only
 * while the base reports tracking as enabled. getStats gives a separate snapshot built from
 * counts.
 */
package org.lorleto.util.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicReference;

import oracle.jdbc.driver.OracleConnection;

import org.lorleto.log.Log;
import org.lorleto.util.FilterConnection;
import org.lorleto.util.ObjectPool;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.Utils;
import org.lorleto.util.clock.Timespan;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.tx.AutoCommitOnlyConnection;

/**
 * <p>数据库(Database)连接池</p>
 */
public class DBPool extends ObjectPool implements ConnectionPool
{
  public static final String TRACE = DBPool.class.getName();
  public static final Log log = Log.getLog(TRACE);

  /**
   * Plain snapshot with no setters; its fields are written only by DBPool.getStats, before the
   * object is returned.
   */
  public static class Stats
  {
    private int _numCheckedOutConns;
    private int _numConnsInPool;

    /**
     * Peak count as reported by the base pool's getMaxActiveObjectCount, not the current count.
     */
    private int _maxCheckedOutConns;

    private String _checkedOutConnsInfo;

    public String getCheckedOutConnsInfo()
    {
      return _checkedOutConnsInfo;
    }

    public int getNumCheckedOutConns()
    {
      return _numCheckedOutConns;
    }

    public int getNumConnsInPool()
    {
      return _numConnsInPool;
    }

    /**
     * Returns the maximum number of checked out connections at any time in this pool.
     */
    public int getMaxCheckedOutConns()
    {
      return _maxCheckedOutConns;
    }
  }

  private final DBSource _dbSource;
  /**
   * Set once from the config; create, destroy and checkin all branch on it, so it has to match how
   * every pooled object was wrapped.
   */
  private final boolean _isAutoCommit;

  /**
   * <p>连接池配置</p>
   */
  public static class Config extends ObjectPool.Config
  {
    /**
     * Starts with no DBSource and auto-commit off; the constructor sets the inherited creation
     * rate limit to 1 per second, which callers can override afterwards with
     * setRateLimitCreationsPerSecond.
     */
    private DBSource _dbSource = null;
    private boolean _isAutoCommit = false;

    private static final int DB_POOL_DEFAULT_RATE_LIMIT_CREATIONS_PER_SECOND = 1;

    public Config()
    {
      setRateLimitCreationsPerSecond(DB_POOL_DEFAULT_RATE_LIMIT_CREATIONS_PER_SECOND);
    }

    /**
     * Passes the field through ConfigHelper.getRequired, and the DBPool constructor calls this, so
     * an unset DBSource is caught when the pool is built.
     */
    public DBSource getDBSource()
    {
      return ConfigHelper.getRequired(_dbSource);
    }

    public void setDBSource(DBSource dbSource)
    {
      _dbSource = dbSource;
    }

    public boolean getIsAutoCommit()
    {
      return _isAutoCommit;
    }

    public void setIsAutoCommit(boolean isAutoCommit)
    {
      _isAutoCommit = isAutoCommit;
    }

    /**
     * Max connections is only an alias for the inherited capacity, so setting either one sets
     * both.
     */
    public int getMaxConnections()
    {
      return getCapacity();
    }

    public void setMaxConnections(int maxConnections)
    {
      setCapacity(maxConnections);
    }
  }

  public DBPool(Config config)
  {
    super(config);
    // Both values are copied once, so later setDBSource or setIsAutoCommit calls on the Config
    // have no effect on this pool.
    _dbSource = config.getDBSource();
    _isAutoCommit = config.getIsAutoCommit();

    if (log.isDebugEnabled())
    {
      log.debug(toString());
    }
  }

  void setDBPoolName(String poolName)
  {
    super.setPoolName(poolName);
  }

  /**
   * <p>创建连接</p>
   *
   * @return 数据库连接
   */
  @Override
  protected Object create()
    throws Exception
  {
    // Read once so that the finally block tracks consistently even if tracking is switched while
    // the connection is opening.
    boolean isTracking2Enabled = getIsTracking2Enabled();

    long createBeginMillis = _clock.currentTimeMillis();
    Connection conn = null;

    try
    {
      conn = _dbSource.getDataSource().getConnection();
    }
    finally
    {
      // Runs whether getConnection returned or threw, so failed attempts are also logged (with a
      // null connection) and counted; the exception then propagates and nothing after the finally
      // block runs.
      long createEndMillis = _clock.currentTimeMillis();

      long elapsedMillis = createEndMillis - createBeginMillis;
      
      if (log.isInfoEnabled())
      {
        log.info(_poolNameLogPrefix + "connection created: " + Utils.shortIdentityString(conn) + " ; time (ms): " + elapsedMillis);
      }

      if (isTracking2Enabled)
      {
        // Success is judged by conn being non-null; e.g. a getConnection that throws after 250 ms
        // records 250 under failed latency, plus the current pending-creation count under
        // concurrency.
        getStatsTracker2().trackCreateConn(conn != null, elapsedMillis, getPendingCreations());
      }
    }

    // Applied to the raw connection before wrapping, so each new pooled object starts in the
    // pool's mode.
    conn.setAutoCommit(_isAutoCommit);

    if (_isAutoCommit)
    {
      Connection pooledConn = new PooledConnection(conn);

      try
      {
        return new AutoCommitOnlyConnection(pooledConn);
      }
      catch (Exception ex)
      {
        // No pooled object owns the raw connection when the wrapper constructor fails, so it is
        // closed here before the exception is rethrown.
        closeConnLogError(conn);
        throw ex;
      }
    }
    else
    {
      return new PooledConnection(conn);
    }

  }

  /**
   * Held in an AtomicReference so getAndResetStats2 can swap in a fresh tracker; tracking calls
   * look the tracker up again each time through getStatsTracker2.
   */
  private final AtomicReference<DBPoolStatsTracker2> _statsTracker2Ref = new AtomicReference<DBPoolStatsTracker2>(new DBPoolStatsTracker2());

  private DBPoolStatsTracker2 getStatsTracker2()
  {
    return _statsTracker2Ref.get();
  }

  DBPoolStats2 getAndResetStats2()
  {
    // Returns the stats of the tracker being replaced, and later recordings go to the new one;
    // resetStats2 instead clears the same tracker in place.
    DBPoolStatsTracker2 statsTracker = _statsTracker2Ref.getAndSet(new DBPoolStatsTracker2());
    return statsTracker.getStats();
  }

  DBPoolStats2 getStats2()
  {
    DBPoolStatsTracker2 statsTracker = _statsTracker2Ref.get();
    return statsTracker.getStats();
  }

  void resetStats2()
  {
    getStatsTracker2().reset();
  }

  /**
   * Best-effort close for a failed creation: null is ignored and anything thrown by close is
   * logged, not thrown, so the caller still sees the original exception.
   */
  private void closeConnLogError(Connection conn)
  {
    if (conn == null)
    {
      return;
    }

    try
    {
      conn.close();
    }
    catch (Throwable t)
    {
      log.error(_poolNameLogPrefix + "Error when closing connection (ignored)", t);
    }
  }

  /**
   * <p>销毁连接</p>
   *
   * @param object 数据库连接
   */
  @Override
  protected void destroy(Object object)
  {
    // The clock is read only while tracking, so destroyBeginMillis stays 0 otherwise and the
    // finally block never uses it.
    boolean isTracking2Enabled = getIsTracking2Enabled();

    long destroyBeginMillis = 0L;

    if (isTracking2Enabled)
    {
      destroyBeginMillis = _clock.currentTimeMillis();
    }

    FilterConnection db = null;

    // Peels off the AutoCommitOnlyConnection layer that create adds in auto-commit mode, so in
    // both branches db is the layer create built as a PooledConnection.
    if (_isAutoCommit)
    {
      FilterConnection autoCommitConn = (FilterConnection) object;
      db = (FilterConnection) autoCommitConn.getFilteredConnection();
    }
    else
    {
      db = (FilterConnection) object;
    }

    try
    {
      // The connection inside the PooledConnection is the one from the data source; it is closed
      // directly rather than through the wrapper.
      Connection conn = db.getFilteredConnection();

      if (log.isInfoEnabled())
      {
        log.info(_poolNameLogPrefix + "connection destroyed: " + Utils.shortIdentityString(conn));
      }

      conn.close();
    }
    catch (SQLException ex)
    {
      // A failed close is only logged; the method still returns normally and the elapsed time is
      // still tracked in finally.
      log.warn(_poolNameLogPrefix + "destroy", ex);
    }
    finally
    {
      if (isTracking2Enabled)
      {
        long destroyEndMillis = _clock.currentTimeMillis();
        long elapsedMillis = destroyEndMillis - destroyBeginMillis;
        getStatsTracker2().trackDestroyConn(elapsedMillis);
      }
    }
  }

  /**
   * <p>销毁超时连接</p>
   *
   * @param object 数据库连接
   */
  @Override
  public void destroyTimedOut(Object object)
  {
    if (log.isDebugEnabled())
    {
      log.debug(_poolNameLogPrefix + "connection destroy timed out: " + Utils.shortIdentityString(object));
    }

    // The object has to be a FilterConnection or this cast throws ClassCastException; the loop
    // then strips every wrapper layer, at least one, whatever the depth, down to the driver
    // connection.
    Connection conn = (FilterConnection) object;

    do
    {
      conn = ((FilterConnection) conn).getFilteredConnection();
    }
    while (conn instanceof FilterConnection);

    // Only an Oracle connection is aborted; JDBC abort ends a connection without waiting for it,
    // which fits a destroy that has already timed out. Any other type is logged and left as it is.
    if (conn instanceof OracleConnection)
    {
      OracleConnection oracleConn = (OracleConnection) conn;

      try
      {
        oracleConn.abort();
      }
      catch (SQLException e)
      {
        log.error(_poolNameLogPrefix + "Error aborting timed out connection", e);
      }
    }
    else
    {
      log.warn(_poolNameLogPrefix + "Ignoring destroyTimedOut for non-Oracle Connection " + Utils.shortIdentityString(conn));
    }
  }

  @Override
  public Connection checkout()
    throws SQLException
  {
    try
    {
      // SQLException from get passes through unchanged; any other exception is logged and rethrown
      // as an Error that carries only its toString text.
      return (Connection) get();
    }
    catch (SQLException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      log.error(_poolNameLogPrefix + "checkout failed", ex);
      throw new Error(ex.toString());
    }
  }

  @Override
  public Connection checkout(long maxWait)
    throws SQLException, TimeOutException
  {
    try
    {
      // Same as checkout() except that TimeOutException also passes through, so callers can catch
      // a timeout from get(maxWait) separately.
      return (Connection) get(maxWait);
    }
    catch (SQLException ex)
    {
      throw ex;
    }
    catch (TimeOutException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      log.error(_poolNameLogPrefix + "checkout failed", ex);
      throw new Error(ex.toString());
    }
  }

  @Override
  public void checkin(Connection con)
    throws IllegalArgumentException
  {
    try
    {
      // A connection the caller already closed cannot be reused, so it goes to recycle instead of
      // back into the pool.
      if (con.isClosed())
      {
        recycle(con);
      }
      else
      {
        // Only in manual-commit mode; work the last user left uncommitted is discarded before the
        // connection can be handed out again.
        if (!_isAutoCommit)
        {
          con.rollback(); // rollback to ensure consistency
        }
        put(con);
      }
    }
    catch (SQLException ex)
    {
      // Reached when isClosed or rollback throws an SQLException.
      log.warn(_poolNameLogPrefix + "checkin", ex);
      // the connection state is unknown, so it is recycled
      recycle(con);
    }
  }

  @Override
  public DBInterface getDBInterface()
  {
    return _dbSource.getDBInterface();
  }

  /**
   * 取得连接池统计资料
   *
   * @return 连接池统计资料【DBPool.Stats】
   */
  public synchronized Stats getStats()
  {
    // get the connections from the pool itself
    Stats stats = new Stats();

    // All four values come from the base pool: active objects are the checked-out connections and
    // idle objects are those waiting in the pool.
    stats._numCheckedOutConns = getNumActiveObjects();
    stats._numConnsInPool = getNumIdleObjects();
    stats._checkedOutConnsInfo = getActiveObjectsInfo();
    stats._maxCheckedOutConns = getMaxActiveObjectCount();

    return stats;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("DBPool{");
    sb.append("maxConnections=").append(getCapacity());
    sb.append("; lifeExpectancy=").append(getLifeExpectancy());
    sb.append("; expirationDelay=").append(getExpirationDelay());
    sb.append("; maxUsageCount=").append(getMaxUsageCount());
    sb.append("; DBInterface=");
    // Handles a pool built without a dbInterface by printing "null".
    sb.append((getDBInterface() == null) ? "null" : getDBInterface().getClass().getName());
    sb.append("; dbSource=").append(_dbSource);
    sb.append("; isAutoCommit=").append(_isAutoCommit);
    sb.append("; rateLimitCreationsPerSecond=").append(getRateLimitCreationsPerSecond());
    sb.append("}");

    return sb.toString();
  }

  public static DBPool createDBPool(org.lorleto.util.Config config)
    throws Exception
  {
    DBInterface dbInterface = null;

    // dbInterface is optional; without this child the DBSource gets null.
    if (config.hasChild("dbInterface"))
    {
      dbInterface = (DBInterface) Utils.createPlugin(config.getChild("dbInterface"));
    }

    DBPool.Config cnf = new DBPool.Config();
    // maxConnections, expirationDelay, driver and dbURL are read without defaults; expirationDelay
    // is a raw long wrapped in a Timespan, while lifeExpectancy and checkoutDurationThreshold are
    // strings passed to Timespan.parseTimespan, with null when absent.
    cnf.setMaxConnections(config.getInt("maxConnections"));
    cnf.setExpirationDelay(new Timespan(config.getLong("expirationDelay")));
    cnf.setDBSource(new DBSource(new JDBCDataSource(config.getString("driver"), config.getString("dbURL")), dbInterface));
    cnf.setLifeExpectancy(Timespan.parseTimespan(config.getString("lifeExpectancy", null)));
    // maxUsageCount falls back to 0 when the key is absent.
    cnf.setMaxUsageCount(config.getInt("maxUsageCount", 0));
    cnf.setCheckoutDurationThreshold(Timespan.parseTimespan(config.getString("checkoutDurationThreshold", null)));

    return new DBPool(cnf);
  }

  @Override
  protected void trackCheckin(long checkoutDurationMillis, int usageCount)
  {
    // Overrides the base hook and forwards checkout duration and usage count only while tracking
    // is enabled.
    if (getIsTracking2Enabled())
    {
      getStatsTracker2().trackCheckinConnToPool(checkoutDurationMillis, usageCount);
    }
  }
}
