package org.lorleto.util.tx;

/**
 * Additional interface for <code>InnerTransactions</code>
 */
public interface InternalTransactionManager extends DBExecManager
{
    /**
     * Remove a nested transaction from the thread local.
     * 
     * @throws TransactionException
     */
    void end(InternalTransaction tx) throws TransactionException;

    /**
     * LeafTransaction passes the transaction that starts the nested one as tx. The New variant
     * does not join the existing transaction.
     */
    InternalTransaction createNestedTransaction(InternalTransaction tx) throws TransactionException;

    InternalTransaction createNestedNewTransaction(InternalTransaction tx) throws TransactionException;

    Transaction createMandatoryTransaction(InternalTransaction tx) throws TransactionException;
}
