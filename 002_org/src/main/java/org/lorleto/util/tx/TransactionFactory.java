/*
 * Builds the four kinds of transaction the manager creates. It makes a leaf when no transaction is
 * current, a nested one that joins a parent, a nested-new one that wraps a separate transaction,
 * and a mandatory one from the current transaction.
 */
package org.lorleto.util.tx;

public interface TransactionFactory
{
    public static final String MODULE = TransactionFactory.class.getName();

    InternalTransaction createLeafTransaction(InternalTransactionManager txMgr) throws TransactionException;

    InternalTransaction createNestedTransaction(InternalTransactionManager txMgr,
                                                InternalTransaction transaction) throws TransactionException;

    /**
     * Callers may pass null here: the manager passes null for newTransaction in
     * createNestedNewTransaction, and null as the parent when requireNewTx(newTransaction) runs
     * with no current transaction.
     */
    InternalTransaction createNestedNewTransaction(InternalTransactionManager txMgr, 
                                                   InternalTransaction parentTransaction,
                                                   InternalTransaction newTransaction) throws TransactionException;

    /**
     * The parent may be null, because mandatoryTx passes the current transaction unchecked.
     */
    Transaction createMandatoryTransaction(InternalTransactionManager txMgr,
                                           InternalTransaction transaction) throws TransactionException;

}
