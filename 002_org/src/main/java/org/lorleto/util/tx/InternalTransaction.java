package org.lorleto.util.tx;

/**
 * Additional interface for inner
 * transactions.
 */
public interface InternalTransaction extends Transaction, DBExecUnit
{
    public static final String MODULE = InternalTransaction.class.getName();

    /**
     * LeafTransaction hands parent to the manager's createNestedTransaction, and the New form to
     * createNestedNewTransaction.
     */
    InternalTransaction internalBegin() throws TransactionException;

    InternalTransaction internalBegin(InternalTransaction parent) throws TransactionException;

    InternalTransaction internalBeginNew() throws TransactionException;

    InternalTransaction internalBeginNew(InternalTransaction parent) throws TransactionException;

	/**
	 * LeafTransaction always returns null here.
	 */
	InternalTransaction internalEnd() throws TransactionException;

    InternalTransactionManager getTxMgr();
}
