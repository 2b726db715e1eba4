/*
 * Wraps a plain Statement so that each execute method taking SQL text is timed as one call on a
 * CallTracker, and other methods are left to FilterStatement. It also holds the exception
 * conversion that the prepared and callable wrappers reuse.
 */
package com.linkedin.util.sql;

import com.linkedin.util.CallCompletion;
import com.linkedin.util.CallTracker;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.lorleto.util.FilterStatement;
import org.lorleto.util.sql.SQLUtils;

public class CallTrackerStatement
  extends FilterStatement
{
  private final CallTracker _callTracker;

  public CallTrackerStatement( Statement statement, CallTracker callTracker )
  {
    super(statement);
    _callTracker = callTracker;
  }

  public boolean execute(String sql) throws SQLException
  {
    CallCompletion done = null;
    try
    {
      // On any Throwable, including one from startCall, the catch converts it; done stays null
      // when startCall is what failed.
      done = _callTracker.startCall();
      boolean results = super.execute(sql);
      done.endCall();
      return results;
    }
    catch (Throwable t)
    {
      // Records the failure against the started call before the exception leaves.
      if (done != null) done.endCallWithError(t);
      throw getSQLException(t);
    }
  }
  
  public int[] executeBatch() throws SQLException
  {
    CallCompletion done = null;
    try
    {
      done = _callTracker.startCall();
      int[] results = super.executeBatch();
      done.endCall();
      return results;
    }
    catch (Throwable t)
    {
      if (done != null) done.endCallWithError(t);
      throw getSQLException(t);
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
      throw getSQLException(t);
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
      throw getSQLException(t);
    }
  }
  
  /**
   * Returns the exception to throw, but throws a RuntimeException itself, so the caller's own
   * throw is reached only for the returned SQLException.
   */
  protected static SQLException getSQLException(Throwable t)
  {
    if (t instanceof SQLException) return (SQLException)t;
    // runtime exceptions are rethrown unchanged
    if (t instanceof RuntimeException) throw (RuntimeException)t;
    // Checked exceptions and Errors become a new SQLException built from the original's message
    // and the original itself.
    return SQLUtils.createSQLEx(t.getMessage(), t);
  }
}
