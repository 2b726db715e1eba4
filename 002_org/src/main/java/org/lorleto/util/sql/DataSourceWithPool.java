/*
 * Serves connections borrowed from a ConnectionPool as a DataSource. getConnection checks a
 * connection out with the configured timeout and wraps it, so that closing the wrapper checks the
 * connection back into the pool instead of closing it. The constructor logs the pool, its name
 * when the pool is a DBPoolWithTracking, and the timeout.
 */
package org.lorleto.util.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.lorleto.log.Log;
import org.lorleto.util.FilterConnection;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.config.ConfigHelper;

public class DataSourceWithPool extends AbstractDataSource {

   private static final String MODULE = DataSourceWithPool.class.getName();
   private static final Log log = Log.getLog(MODULE);

   @SuppressWarnings({"UnusedDeclaration"})
   public static class Config {

      private ConnectionPool _connectionPool;
      // Passed unchanged to ConnectionPool.checkout; what 0 means is up to the pool.
      private long _checkoutTimeout = 0;

      public ConnectionPool getConnectionPool() {
         return ConfigHelper.getRequired(_connectionPool);
      }

      public void setConnectionPool(ConnectionPool connectionPool) {
         _connectionPool = connectionPool;
      }

      public long getCheckoutTimeout() {
         return _checkoutTimeout;
      }

      public void setCheckoutTimeout(long checkoutTimeout) {
         _checkoutTimeout = checkoutTimeout;
      }
   }

   public DataSourceWithPool(Config config) {
      this(config.getConnectionPool(), config.getCheckoutTimeout());
   }

   public DataSourceWithPool(ConnectionPool pool, long checkoutTimeout) {
      _pool = pool;
      _checkoutTimeout = checkoutTimeout;
      StringBuilder ctorInfo = new StringBuilder();
      ctorInfo.append("pool="); ctorInfo.append(_pool);
      if(pool instanceof DBPoolWithTracking) {
         DBPoolWithTracking poolWithTracking = (DBPoolWithTracking) pool;
         ctorInfo.append("; name="); ctorInfo.append(poolWithTracking.getPoolName());
      }
      ctorInfo.append("; checkoutTimeout="); ctorInfo.append(checkoutTimeout);
      log.info(ctorInfo.toString());
   }

   public Connection getConnection() throws SQLException {
      try {
         // A pool timeout surfaces to JDBC callers as SQLException, with the TimeOutException kept
         // as its cause.
         return new DataSourceWithPoolConnection(_pool.checkout(_checkoutTimeout));
      }
      catch(TimeOutException e) {
         SQLException sqle = new SQLException("exception while waiting for a connection");
         sqle.initCause(e);
         throw sqle;
      }
   }


   public Connection getConnection(String username, String password) throws SQLException {
      // Connections come only from the pool's own settings, so per-call credentials are refused.
      throw new SQLException("not supported");
   }

   private class DataSourceWithPoolConnection extends FilterConnection {
      public DataSourceWithPoolConnection(Connection connection) {
         super(connection);
      }

      /**
       * Hands the underlying connection back to the pool; the physical connection stays open for
       * reuse.
       */
      @Override
      public void close() throws SQLException {
         _pool.checkin(getFilteredConnection());
      }
   }

   @Override
   public String toString() {
      return "DataSourceWithPool{" +
         "_checkoutTimeout=" + _checkoutTimeout +
         ", _pool=" + _pool +
         '}';
   }


   public <T> T unwrap(Class<T> iface) throws SQLException {
      // Only the exact DataSource interface is accepted, so unwrap(Object.class) or
      // unwrap(DataSourceWithPool.class) throws.
      if (!DataSource.class.equals(iface)) {
         throw new SQLException("DataSource of type [" + getClass().getName() +
            "] can only be unwrapped as [javax.sql.DataSource], not as [" + iface.getName() + "]");
      }
      return (T) this;
   }

   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return DataSource.class.equals(iface);
   }


   private final ConnectionPool _pool;
   private final long _checkoutTimeout;
}
