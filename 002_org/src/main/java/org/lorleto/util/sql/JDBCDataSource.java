/*
 * Opens a fresh DriverManager connection on each getConnection call. The two-argument constructor
 * loads the driver class through DriverLifecycle, and destroy releases it. The URL-only
 * constructor relies on a driver that is already registered and makes destroy do nothing. A
 * password-masked copy of the URL is used for logging and toString.
 */
package org.lorleto.util.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.lorleto.log.Log;
import org.lorleto.util.DebugConnection;
import org.lorleto.util.Destroyable;
import org.lorleto.util.config.ConfigHelper;

@SuppressWarnings({"UnusedDeclaration"})
public class JDBCDataSource extends AbstractDataSource implements Destroyable {

   public static final String MODULE = JDBCDataSource.class.getName();
   public static final Log log = Log.getLog(MODULE);

   @SuppressWarnings({"UnusedDeclaration"})
   public static class Config {

      private String _driverClass = null;
      private String _dbURL = null;

      public String getDBURL() {
         return ConfigHelper.getRequired(_dbURL);
      }

      public void setDBURL(String dbURL) {
         _dbURL = dbURL;
      }

      public String getDriverClass() {
         return ConfigHelper.getRequired(_driverClass);
      }

      public void setDriverClass(String driverClass) {
         _driverClass = driverClass;
      }
   }

   public JDBCDataSource(Config config) throws ClassNotFoundException {
      this(config.getDriverClass(), config.getDBURL());
   }
   
   public JDBCDataSource(String driverClass, String dbURL) throws ClassNotFoundException {
      _dbURL = dbURL;
      // Masked once here so that toString and the debug log never show the raw URL.
      _displayURL = maskURL(dbURL);
      _driver = new DriverLifecycle(driverClass);
   }

   public JDBCDataSource(String dbURL) {
      _dbURL = dbURL;
      _displayURL = maskURL(dbURL);
      _driver = null;
   }

   /**
    * Masks any password inside a URL.
    */
   private static String maskURL(String dbURL) {
      if (dbURL.startsWith("jdbc:oracle")) {
         return dbURL.replaceFirst("/\\w*@", "/*@");
      }
      else if (dbURL.startsWith("jdbc:mysql")) {
         // For example, ?password=abc123&x=1 becomes ?password=*&x=1.
         return dbURL.replaceFirst("password=\\w*", "password=*");
      }
      // unknown URL format: apply both masking variants
      // only the first 12 characters of the URL are logged

      log.warn("Failed to mask unknown db url: " + dbURL.substring(0, Math.min(12, dbURL.length())));
      // Applies both patterns; a pattern that does not match leaves the string unchanged.
      return dbURL.replaceFirst("/\\w*@", "/*@").replaceFirst("password=\\w*", "password=*");
   }

   public void destroy() {
      if(_driver != null) {
         _driver.destroy();
      }
   }

   public Connection getConnection() throws SQLException {
      if (log.isDebugEnabled()) {
         log.debug("getting connection " + _displayURL);
      }
      // Each call opens a new physical connection; nothing is pooled here.
      Connection connection = DriverManager.getConnection(_dbURL);
      if (DebugConnection.log.isDebugEnabled()) {
         connection = new DebugConnection(connection);
      }
      // When both debug logs are on, the tracker wraps the DebugConnection, which in turn wraps
      // the driver's connection.
      if (TxTrackerConnection.log.isDebugEnabled()) {
         connection = new TxTrackerConnection(connection);
      }
      return connection;
   }

   public Connection getConnection(String username, String password) throws SQLException {
      // Returns the driver's connection unwrapped, without the debug or tracking wrappers.
      return DriverManager.getConnection(_dbURL, username, password);
   }


   public String toString() {
      return _displayURL;
   }

   public <T> T unwrap(Class<T> iface) throws SQLException {
      if (!DataSource.class.equals(iface)) {
         throw new SQLException("DataSource of type [" + getClass().getName() +
            "] can only be unwrapped as [javax.sql.DataSource], not as [" + iface.getName() + "]");
      }
      return (T) this;
   }

   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return DataSource.class.equals(iface);
   }



   private final String _dbURL;
   private final String _displayURL;
   private final DriverLifecycle _driver;
}
