/*
 * Wraps a separately created inner transaction and remembers the parent that was current before
 * it. Connections, the JMS session, the JdbcTemplate, commit and the rollback flag all go to the
 * inner transaction, while the DB interface and exec manager come from the transaction manager.
 * Begin calls hand this wrapper on as the owning transaction, so anything nested inside is tied to
 * the wrapper. On end() the inner transaction is ended first, then the manager ends the wrapper,
 * and internalEnd() makes the remembered parent current again.
 */
package org.lorleto.util.tx;

import java.sql.Connection;

import javax.jms.Session;

import org.springframework.jdbc.core.JdbcTemplate;
import org.lorleto.util.sql.DBInterface;

public class NestedNewTransaction implements InternalTransaction
{
    public static final String MODULE = NestedNewTransaction.class.getName();

    private final InternalTransactionManager _txMgr;
    private final InternalTransaction        _parentTransaction;
    private final InternalTransaction        _newTransaction;

    public NestedNewTransaction(InternalTransactionManager txMgr,
                                InternalTransaction parentTransaction, InternalTransaction newTransaction)
    {
        _txMgr = txMgr;
        _parentTransaction = parentTransaction;
        _newTransaction = newTransaction;
    }

    public InternalTransactionManager getTxMgr()
    {
        return _txMgr;
    }
    
    /**
     * The transaction manager is returned here in its DBExecManager role, not the inner
     * transaction.
     */
    public DBExecManager getDBExecMgr()
    {
        return _txMgr;
    }

    public DBInterface getDBInterface() throws TransactionException
    {
        return _txMgr.getDBInterface();
    }

    public JdbcTemplate getJdbcTemplate() throws TransactionException
    {
        return _newTransaction.getJdbcTemplate();
    }

    public InternalTransaction internalBegin() throws TransactionException
    {
        // Passes this wrapper, not the inner transaction, so a joined transaction ends back at the
        // wrapper.
        return internalBegin(this);
    }

    public InternalTransaction internalBegin(InternalTransaction transaction) throws TransactionException
    {
        return _newTransaction.internalBegin(transaction);
    }

    public InternalTransaction internalBeginNew() throws TransactionException
    {
        // Same as internalBegin: the wrapper is passed on so the new nested transaction records it
        // as its owner.
        return internalBeginNew(this);
    }

    public InternalTransaction internalBeginNew(InternalTransaction transaction) throws TransactionException
    {
        return _newTransaction.internalBeginNew(transaction);
    }

    public void commit() throws TransactionException
    {
        _newTransaction.commit();
    }

    public void end() throws TransactionException
    {
        try
        {
            // The inner transaction is ended before the manager is told, so its resources are done
            // with before the parent becomes current again.
            _newTransaction.end();
        } finally
        {
            // Runs in finally so the manager restores the parent even when ending the inner
            // transaction throws; that error still propagates afterwards.
            _txMgr.end(this);
        }
    }

    public InternalTransaction internalEnd() throws TransactionException
    {
        // The manager's end(tx) uses this return value as the next current transaction, so the
        // parent is restored here rather than the inner transaction.
        return _parentTransaction;
    }

    public void setRollbackOnly() throws TransactionException
    {
        _newTransaction.setRollbackOnly();
    }

    public Session getJMSSession() throws TransactionException
    {
        return _newTransaction.getJMSSession();
    }

    public Connection getDBConnection() throws TransactionException
    {
        return _newTransaction.getDBConnection();
    }

    public Connection getDBConnection(String dbName) throws TransactionException
    {
        return _newTransaction.getDBConnection(dbName);
    }

    public boolean getRollbackOnly() throws TransactionException
    {
        return _newTransaction.getRollbackOnly();
    }

    public boolean isAllowingCrossTxMgrCalls()
    {
        return _newTransaction.isAllowingCrossTxMgrCalls();
    }

    public void setAllowingCrossTxMgrCalls(boolean allowingCrossTxMgrCalls)
    {
        _newTransaction.setAllowingCrossTxMgrCalls(allowingCrossTxMgrCalls);
    }
}
