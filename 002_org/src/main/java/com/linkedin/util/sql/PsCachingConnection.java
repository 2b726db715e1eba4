package com.linkedin.util.sql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.lorleto.log.Log;
import org.lorleto.util.FilterConnection;

/**
 * A connection thats cache PreparedStatements locally.<br/>
 * The {@link java.sql.Connection#prepareStatement(String)} method returns a proxied PreparedStatement that wraps
 * the locally cached PreparedStatement. You must not modify this proxied instance by calling setXXX methods on it,
 * since it is shared case. All calls to setXXX methods should be defensive and call {@link java.sql.PreparedStatement#setNull(int, int)},
 * or {@link java.sql.PreparedStatement#clearParameters()} to begin with. To remind you of this, the proxy calls to {@link java.sql.PreparedStatement#close()}
 * are translated to no-ops.
 */
public class PsCachingConnection extends FilterConnection
{
  private static final Log log = Log.getLog(PsCachingConnection.class.getName());

  public static final int DEFAULT_PS_CACHE_SIZE = 25;
  /**
   * Replaced in the constructor by a map presized to the configured cache size.
   */
  private Map<String, PreparedStatement> _cache = new HashMap<String, PreparedStatement>();
  private int _cacheSize;

  public PsCachingConnection(Connection c) 
  {
    this(c, DEFAULT_PS_CACHE_SIZE);
  }

  public PsCachingConnection(Connection c, int cacheSize)
  {
    super(c);
    if (c == null)
    {
      throw new IllegalArgumentException("Passed-in connection cannot be null");
    }
    _cacheSize = cacheSize;
    _cache = new HashMap<String, PreparedStatement>(cacheSize);
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    // A cache hit wraps the same statement in a new proxy, so parameters set by an earlier caller
    // are still bound.
    if (_cache.containsKey(sql))
    {
      return proxiedPreparedStatement(_cache.get(sql));
    }

    PreparedStatement ps = super.prepareStatement(sql);
    // Once the cache holds _cacheSize statements, new SQL is not cached. With the default 25, the
    // 26th distinct SQL string gets a plain statement.
    if (_cache.size() < _cacheSize)
    {
      _cache.put(sql, ps);
      return proxiedPreparedStatement(ps);
    }
    else
    {
      // Not proxied, so close() really closes it and the caller must close it.
      return ps;
    }
  }

  /**
   * Closes the cached PreparedStatements and closes the backing connection.
   *
   * @throws java.sql.SQLException
   */
  @Override
  public void close() throws SQLException
  {
    // Cached statements are closed before the connection. A failure is logged and does not stop
    // the rest.
    for (PreparedStatement preparedStatement : _cache.values())
    {
      closePreparedStatement(preparedStatement);
    }
    _cache.clear();
    super.close();
  }

  /**
   * Safely close the passed-in prepared statement. Failure does not cause propagation of exception.
   * @param ps the prepared statement to close.
   */
  private void closePreparedStatement(PreparedStatement ps)
  {
    try
    {
      ps.close();
    }
    catch (SQLException e)
    {
      log.error("problem closing prepared statement", e);
    }
  }

  /**
   * Returns a proxied (to protect the underlying PS from being closed) version of the passed in PS
   * @param ps an actual prepared statement
   * @return the prepared statement wrapped with ps
   */
  private PreparedStatement proxiedPreparedStatement(PreparedStatement ps)
  {
    // The proxy implements only PreparedStatement, so callers cannot cast it to a driver-specific
    // type.
    return (PreparedStatement) Proxy.newProxyInstance(
        PreparedStatement.class.getClassLoader(),
        new Class[]{PreparedStatement.class},
        new PreparedStatementInvocationHandler(ps));
  }

  /**
   * Invocation handler which forwards all calls to the target. Except that close() is a no-op.
   */
  private static class PreparedStatementInvocationHandler implements InvocationHandler
  {
    private final PreparedStatement target;

    public PreparedStatementInvocationHandler(PreparedStatement target)
    {
      this.target = target;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      // Matched by name only. close() is swallowed and returns null, which suits its void return.
      if (method.getName().equals("close"))
      {
        return null;
      }
      else
      {
        try
        {
          return method.invoke(target, args);
        }
        catch (InvocationTargetException ex)
        {
          // Rethrows the driver's own exception instead of the reflection wrapper.
          throw ex.getTargetException();
        }
      }
    }
  }
}
