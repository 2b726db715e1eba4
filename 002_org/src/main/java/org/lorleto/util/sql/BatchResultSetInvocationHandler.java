package org.lorleto.util.sql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;

import org.lorleto.log.Log;
import org.lorleto.util.reflect.ObjectProxy;

/**
 * Makes the result sets returned by a BatchPreparedStatement look like one result set to the
 * caller.
 */
public class BatchResultSetInvocationHandler implements InvocationHandler, ObjectProxy
{
  public static final String MODULE = BatchResultSetInvocationHandler.class.getName();

  public static final Log log = Log.getLog(MODULE);


  /**
   * Reference back to the originating BatchPreparedStatement.
   */
  private final BatchPreparedStatement _batchPreparedStatement;

  /**
   * Target resultset.  Will be swapped as BatchPreparedStatement.getNextResultSet() is called.
   */
  private ResultSet _targetRs;

  public BatchResultSetInvocationHandler(BatchPreparedStatement batchPreparedStatement,
                                         ResultSet resultSet)
  {
    this._batchPreparedStatement = batchPreparedStatement;

    this._targetRs = resultSet;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    // TODO: Cache the reflection result.
    if (method.getName().equals("next"))
    {
      // An empty set goes on to the following batches until a row is found or none remain.
      while (!_targetRs.next())
      {
        // The current set is exhausted. A null from the batch statement means no sets remain.
        // Before the next batch runs, the spent set is closed: a streaming driver allows no other
        // query on the connection while a set is open.
        if (_batchPreparedStatement.getNumberOfBatchesRemaining() > 0)
        {
          _targetRs.close();
        }
        ResultSet rs = _batchPreparedStatement.getNextResultSet();
        if (log.isDebugEnabled())
        {
          log.debug("requested another resultset: " + rs);
        }
        if (rs == null)
        {
          return false;
        }
        else
        {
          _targetRs = rs;
        }
      }
      return true;
    }
    else
    {
      try
      {
        // Every other call goes to the current set, so getters read the row of whichever set
        // next() last advanced.
        return method.invoke(_targetRs, args);
      }
      catch (InvocationTargetException ex)
      {
        throw ex.getTargetException();
      }
    }
  }

  public Object getProxiedObject()
  {
    // The returned set changes as next() moves on to later sets.
    return _targetRs;
  }
}
