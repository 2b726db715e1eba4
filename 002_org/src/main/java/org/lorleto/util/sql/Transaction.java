/*
 * Adapts the shared TransactionManager to a JDBC-style API. init registers a pool-backed
 * transaction factory and the pool's DBInterface. begin wraps the transaction that requireTx
 * returns, and callers then use getConnection, commit, and end in a finally block, as getDBClock
 * does. Instance methods turn TransactionException into SQLException, while the static lookups
 * wrap it in RuntimeException.
 */
package org.lorleto.util.sql;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorleto.util.tx.TransactionException;
import org.lorleto.util.tx.TransactionManager;
import org.lorleto.util.tx.TransactionWithPoolFactory;

/**
 * A Transaction object is a holder which is used to
 * collect the database connection and to perform stuffs like
 * commit, rollback and closing at the end.
 */
public class Transaction
{
  public static void init(DBPool pool, long connectionTimeout)
  {
    TransactionManager.init(new TransactionWithPoolFactory(pool, "", connectionTimeout), pool.getDBInterface());
  }


  public static DBInterface getDefaultDBInterface()
  {
    try
    {
      return TransactionManager.getDefaultDBInterface();
    }
    catch (TransactionException e)
    {
      throw new RuntimeException(e);
    }
  }

  public static Transaction begin()
  {
    try
    {
      return new Transaction(TransactionManager.requireTx());
    }
    catch (TransactionException e)
    {
      throw new RuntimeException(e);
    }
  }

  private final org.lorleto.util.tx.Transaction _tx;

  private Transaction(org.lorleto.util.tx.Transaction tx)
  {
    _tx = tx;
  }

  public final Connection getConnection()
    throws SQLException
  {
    try
    {
      return _tx.getDBConnection();
    }
    catch (TransactionException e)
    {
      throw e.toSQLException();
    }
  }

  public void commit()
    throws SQLException
  {
    try
    {
      _tx.commit();
    }
    catch (TransactionException e)
    {
      throw e.toSQLException();
    }
  }

  public void end()
    throws SQLException
  {
    try
    {
       _tx.end();
    }
    catch (TransactionException e)
    {
      throw e.toSQLException();
    }
  }

  public final void abort()
    throws SQLException
  {
    try
    {
      // Only marks the transaction rollback-only rather than rolling it back at this point.
      this._tx.setRollbackOnly();
    }
    catch (TransactionException e)
    {
      throw e.toSQLException();
    }
  }

  public DBInterface getDBInterface()
  {
    try
    {
      // Returns the manager's default DBInterface, the same value as getDefaultDBInterface, not
      // one tied to this transaction.
      return TransactionManager.getDefaultDBInterface();
    }
    catch (TransactionException e)
    {
      throw new RuntimeException(e);
    }
  }
}
