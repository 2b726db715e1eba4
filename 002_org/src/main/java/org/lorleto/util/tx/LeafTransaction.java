/*
 * Transaction whose commit only records that it happened. Ending an uncommitted leaf marks it
 * rollback-only before the subclass's leafEnd runs. Nested begins go to the manager's factory
 * methods with the given parent.
 */
package org.lorleto.util.tx;

public abstract class LeafTransaction extends AbstractTransaction
{
    public static final String MODULE = LeafTransaction.class.getName();
    private  boolean _committed = false;

    public LeafTransaction(InternalTransactionManager itxMgr)
    {
        super(itxMgr);
    }

    @Override
    final protected void doCommit()
    {
        _committed = true;
    }

    /**
     * Example: begin then end without commit means setRollbackOnly sets the flag and calls
     * doSetRollbackOnly once, then leafEnd runs. If commit came after setRollbackOnly, doCommit
     * was never reached, so _committed is still false.
     */
    @Override
    final protected void doEnd() throws TransactionException
    {
        if (!_committed) {
            setRollbackOnly();
        }
        leafEnd();
    }

    protected abstract void leafEnd() throws TransactionException;

	@Override
	final public InternalTransaction internalEnd()
	{
		return null;
	}

	public InternalTransaction internalBegin(
            InternalTransaction parent)
        throws TransactionException
    {
        return getTxMgr().createNestedTransaction(parent);
    }

	public InternalTransaction internalBeginNew(
            InternalTransaction parent)
        throws TransactionException
    {
        return getTxMgr().createNestedNewTransaction(parent);
    }
}
