/*
 * Represents a transaction that joins an enclosing one. Every resource lookup, the rollback-only
 * state and any further begin calls are forwarded to the parent. The commit and end hooks do
 * nothing, so finishing this level has no effect on the shared work, and internalEnd() hands the
 * parent back to the manager as the next current transaction.
 */
package org.lorleto.util.tx;

import java.sql.Connection;

import javax.jms.Session;

import org.springframework.jdbc.core.JdbcTemplate;

public class NestedTransaction extends AbstractTransaction
{
    public static final String MODULE = NestedTransaction.class.getName();

    private final InternalTransaction _parentTransaction;

    public NestedTransaction(InternalTransactionManager txMgr, InternalTransaction parentTransaction)
    {
        super(txMgr);

        this._parentTransaction = parentTransaction;
    }

    public InternalTransaction internalBegin(InternalTransaction transaction) throws TransactionException
    {
        // Forwards to the parent with the caller's transaction, so deeper joins go up the chain
        // and not through this level.
        return _parentTransaction.internalBegin(transaction);
    }

    public InternalTransaction internalBeginNew(InternalTransaction transaction) throws TransactionException
    {
        return _parentTransaction.internalBeginNew(transaction);
    }

    public InternalTransaction internalEnd() throws TransactionException
    {
        return _parentTransaction;
    }

    public JdbcTemplate getJdbcTemplate() throws TransactionException
    {
        return _parentTransaction.getJdbcTemplate();
    }

    public Connection getDBConnection() throws TransactionException
    {
        return _parentTransaction.getDBConnection();
    }

    public Connection getDBConnection(String dbName) throws TransactionException
    {
        return _parentTransaction.getDBConnection(dbName);
    }

    public boolean getRollbackOnly() throws TransactionException
    {
        return _parentTransaction.getRollbackOnly();
    }

    public Session getJMSSession() throws TransactionException
    {
        return _parentTransaction.getJMSSession();
    }

    @Override
    protected void doSetRollbackOnly() throws TransactionException
    {
        // Marks the parent, so setting rollback-only on a joined level marks the shared
        // transaction that all levels report.
        _parentTransaction.setRollbackOnly();
    }

    @Override
    protected void doCommit() throws TransactionException
    {
    }

    @Override
    protected void doEnd() throws TransactionException
    {
    }

}
