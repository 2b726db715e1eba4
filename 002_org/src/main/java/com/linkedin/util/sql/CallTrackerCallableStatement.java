/*
 * Wraps a CallableStatement so that each of its execute variants is timed by a CallTracker, and
 * other methods are left to FilterCallableStatement. Each override starts a call, delegates to
 * super, ends the call on success, and on any Throwable ends it with the error before rethrowing
 * through CallTrackerStatement.getSQLException.
 */
package com.linkedin.util.sql;

import com.linkedin.util.CallCompletion;
import com.linkedin.util.CallTracker;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.lorleto.util.FilterCallableStatement;

public class CallTrackerCallableStatement
  extends FilterCallableStatement
{
  /**
   * Shared tracker; each execute call opens and closes one CallCompletion on it.
   */
  private final CallTracker _callTracker;

  public CallTrackerCallableStatement( CallableStatement callableStatement, CallTracker callTracker )
  {
    super(callableStatement);
    _callTracker = callTracker;
  }

  public boolean execute() throws SQLException
  {
    CallCompletion done = null;
    try
    {
      // startCall sits inside the try, so if it throws, done is still null and no completion gets
      // ended.
      done = _callTracker.startCall();
      boolean results = super.execute();
      done.endCall();
      return results;
    }
    catch (Throwable t)
    {
      // The null check covers a failure in startCall itself, where there is no call to close.
      if (done != null) done.endCallWithError(t);
      // SQLExceptions and RuntimeExceptions go out unchanged; any other Throwable, Errors
      // included, is wrapped in a new SQLException.
      throw CallTrackerStatement.getSQLException(t);
    }
  }

  public int executeUpdate() throws SQLException
  {
    CallCompletion done = null;
    try
    {
      done = _callTracker.startCall();
      int results = super.executeUpdate();
      done.endCall();
      return results;
    }
    catch (Throwable t)
    {
      if (done != null) done.endCallWithError(t);
      throw CallTrackerStatement.getSQLException(t);
    }
  }

  public ResultSet executeQuery() throws SQLException
  {
    CallCompletion done = null;
    try
    {
      done = _callTracker.startCall();
      ResultSet results = super.executeQuery();
      // Timing ends when the ResultSet is returned, so fetching its rows afterwards is not
      // counted.
      done.endCall();
      return results;
    }
    catch (Throwable t)
    {
      if (done != null) done.endCallWithError(t);
      throw CallTrackerStatement.getSQLException(t);
    }
  }

  public boolean execute(String sql) throws SQLException
  {
    CallCompletion done = null;
    try
    {
      done = _callTracker.startCall();
      boolean results = super.execute(sql);
      done.endCall();
      return results;
    }
    catch (Throwable t)
    {
      if (done != null) done.endCallWithError(t);
      throw CallTrackerStatement.getSQLException(t);
    }
  }

  public int[] executeBatch() throws SQLException
  {
    CallCompletion done = null;
    try
    {
      done = _callTracker.startCall();
      // The whole batch counts as one tracked call, however many statements it holds.
      int[] results = super.executeBatch();
      done.endCall();
      return results;
    }
    catch (Throwable t)
    {
      if (done != null) done.endCallWithError(t);
      throw CallTrackerStatement.getSQLException(t);
    }
  }

  public ResultSet executeQuery(String sql) throws SQLException
  {
    CallCompletion done = null;
    try
    {
      done = _callTracker.startCall();
      ResultSet results = super.executeQuery(sql);
      done.endCall();
      return results;
    }
    catch (Throwable t)
    {
      if (done != null) done.endCallWithError(t);
      throw CallTrackerStatement.getSQLException(t);
    }
  }

  public int executeUpdate(String sql) throws SQLException
  {
    CallCompletion done = null;
    try
    {
      done = _callTracker.startCall();
      int results = super.executeUpdate(sql);
      done.endCall();
      return results;
    }
    catch (Throwable t)
    {
      if (done != null) done.endCallWithError(t);
      throw CallTrackerStatement.getSQLException(t);
    }
  }
}
