/*
 * Base for nested transactions: it keeps a rollback-only flag and lets subclasses decide what
 * marking, committing and ending actually do. It always hands itself back to the owning manager at
 * end, even if the subclass's ending step throws. Commit is skipped once the transaction is marked
 * rollback-only, so doCommit runs only on transactions that were never marked.
 */
package org.lorleto.util.tx;

import org.lorleto.util.sql.DBInterface;

/**
 * Base transaction: tracks the rollback-only state, delegates
 * commit and end to subclasses, and notifies the transaction
 * manager when the transaction ends.
 *
 * @see InternalTransaction
 */
abstract public class AbstractTransaction implements InternalTransaction
{
    public static final String MODULE = AbstractTransaction.class.getName();

    /**
     * Nothing in this class clears it, so once true every later commit() is a no-op.
     */
    private       boolean                _rollbackOnly = false;
    private final InternalTransactionManager _txMgr;
    private       boolean                _allowingCrossTxMgrCalls = false;

    protected AbstractTransaction(InternalTransactionManager txMgr)
    {
        _txMgr = txMgr;
    }
    
    public InternalTransactionManager getTxMgr()
    {
        return _txMgr;
    }

    /**
     * The transaction manager doubles as the DBExecManager; GlobalTransactionManager.push compares
     * it by identity to detect units from different managers.
     */
    public DBExecManager getDBExecMgr()
    {
        return _txMgr;
    }
    

    public DBInterface getDBInterface() throws TransactionException
    {
        return _txMgr.getDBInterface();
    }

    /**
     * The no-argument form passes this transaction as parent to the one-argument overload that
     * the subclass implements.
     */
    public final InternalTransaction internalBegin() throws TransactionException
    {
        return internalBegin(this);
    }

    public final InternalTransaction internalBeginNew() throws TransactionException
    {
        return internalBeginNew(this);
    }

    /**
     * The guard makes doSetRollbackOnly run at most once per transaction, however many times
     * callers mark it.
     */
    public final void setRollbackOnly() throws TransactionException
    {
        if (!_rollbackOnly) {
            _rollbackOnly = true;
            doSetRollbackOnly();
        }
    }
        
    public final void commit() throws TransactionException
    {
        if (!_rollbackOnly) {
            doCommit();
        }
    }

    /**
     * The finally makes the manager's end(this) run even when doEnd throws, so the manager is told
     * this transaction is over in every case.
     */
    public final void end() throws TransactionException
    {
        try {
            doEnd();
        } finally {
            _txMgr.end(this);
        }
    }

    protected abstract void doSetRollbackOnly() throws TransactionException;
    protected abstract void doCommit() throws TransactionException;
    protected abstract void doEnd() throws TransactionException;

    public boolean isAllowingCrossTxMgrCalls()
    {
        return _allowingCrossTxMgrCalls;
    }

    public void setAllowingCrossTxMgrCalls(boolean allowingCrossTxMgrCalls)
    {
        _allowingCrossTxMgrCalls = allowingCrossTxMgrCalls;
    }
}
