/*
 * Wraps another DataSource so that each getConnection() call returns a new PsCachingConnection
 * around a connection from the wrapped source, with the default cache of 25 statements. Because
 * the cache lives inside each connection, statements are reused only within one connection and are
 * closed along with it. Log writer, login timeout and parent logger calls pass straight to the
 * wrapped source. Connections with credentials, and unwrapping to anything but DataSource, are
 * refused.
 */
package com.linkedin.util.sql;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Datasource which wraps another datasource to return PsCachingConnections.
 */
public class PsCachingDataSource implements DataSource
{
  DataSource _dataSource;

  /**
   * Bean-style holder so the wrapped source can be supplied through a setter before the wrapper is
   * built.
   */
  public static class Config
  {
    private DataSource _ds;

    public void setDs(DataSource ds)
    {
      _ds = ds;
    }

    public DataSource getDs()
    {
      return _ds;
    }
  }

  public PsCachingDataSource(Config config)
  {
    this(config.getDs());
  }

  /**
   * Both constructors end here, so a Config whose source was never set fails with the same
   * IllegalArgumentException.
   */
  public PsCachingDataSource(DataSource ds)
  {
    if (ds == null)
    {
      throw new IllegalArgumentException("Passed-in dataSource cannot be null.");
    }
    _dataSource = ds;
  }

  public Connection getConnection() throws SQLException
  {
    // A fresh wrapper is made per call, so no statement cache is shared between connections.
    return new PsCachingConnection(_dataSource.getConnection());
  }

  public Connection getConnection(String username, String password) throws SQLException
  {
    // Always throws; only the no-argument form is supported.
    throw new UnsupportedOperationException();
  }

  public PrintWriter getLogWriter() throws SQLException
  {
    return _dataSource.getLogWriter();
  }

  public void setLogWriter(PrintWriter printWriter) throws SQLException
  {
    _dataSource.setLogWriter(printWriter);
  }

  public void setLoginTimeout(int seconds) throws SQLException
  {
    _dataSource.setLoginTimeout(seconds);
  }

  public int getLoginTimeout() throws SQLException
  {
    return _dataSource.getLoginTimeout();
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    return _dataSource.getParentLogger();
  }

  @Override
  public String toString()
  {
    return "PsCachingDataSource{" +
        "_dataSource=" + _dataSource +
        '}';
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // Only DataSource itself unwraps, and it yields this wrapper rather than the wrapped source.
    // Every other interface gets an SQLException, even one the wrapped source implements.
    if (DataSource.class.equals(iface))
    {
      return (T) this;
    }
    throw new SQLException("DataSource of type [" + getClass().getName() +
                           "] can only be unwrapped as [javax.sql.DataSource], not as [" + iface.getName() + "]");
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return DataSource.class.equals(iface);
  }
}
