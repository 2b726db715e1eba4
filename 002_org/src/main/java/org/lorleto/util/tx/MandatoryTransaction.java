/*
 * Wraps a transaction that is already running, so joined code can use its connection, template,
 * JMS session and rollback flag but cannot finish it. Commit and end always throw, leaving both to
 * whoever started the underlying transaction. Marking rollback-only passes through, so a joined
 * participant can still force the outer transaction to roll back.
 */
package org.lorleto.util.tx;

import java.sql.Connection;

import javax.jms.Session;

import org.springframework.jdbc.core.JdbcTemplate;
import org.lorleto.util.sql.DBInterface;

/**
 * Transaction wrapper which always fails
 * on commit and end, and delegates everything
 * else to the wrapped existing transaction.
 */
public class MandatoryTransaction implements Transaction
{
    public  static final String  MODULE = MandatoryTransaction.class.getName();
    private final        InternalTransactionManager  _txMgr;
    private final        Transaction _transaction;

    public MandatoryTransaction(
            InternalTransactionManager txMgr,
            Transaction transaction)
    {
        _txMgr = txMgr;
        _transaction = transaction;
    }

    /**
     * Unlike the other getters, this asks the manager rather than the wrapped transaction.
     */
    public DBInterface getDBInterface() throws TransactionException
    {
        return _txMgr.getDBInterface();
    }

    public JdbcTemplate getJdbcTemplate() throws TransactionException
    {
        return _transaction.getJdbcTemplate();
    }

    public Connection getDBConnection() throws TransactionException
    {
        return _transaction.getDBConnection();
    }

    public Connection getDBConnection(String name) throws TransactionException
    {
        return _transaction.getDBConnection(name);
    }

    /**
     * Code holding a mandatory transaction must not call commit or end, for example in a finally
     * block, or it gets this exception.
     */
    public void commit() throws TransactionException
    {
        throw new TransactionException("Cannot call commit on a mandatory transaction");
    }

    public void end() throws TransactionException
    {
        throw new TransactionException("Cannot call end on a mandatory transaction");
    }

    public boolean getRollbackOnly() throws TransactionException
    {
        return _transaction.getRollbackOnly();
    }

    public void setRollbackOnly() throws TransactionException
    {
        _transaction.setRollbackOnly();
    }

    public Session getJMSSession() throws TransactionException
    {
        return _transaction.getJMSSession();
    }
}
