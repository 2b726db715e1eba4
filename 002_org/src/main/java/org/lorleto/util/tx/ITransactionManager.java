package org.lorleto.util.tx;

/**
 * The public interface which exposes to initiate a transaction.
 */
public interface ITransactionManager extends DBExecManager
{
    /**
     * Get the most inner transaction in the thread local
     * stack.
     */
    Transaction current() throws TransactionException;

    /**
     * Require a transaction: if there is no transaction
     * created, then a default one is created.
     * 
     * @return the transaction
     * @throws TransactionException
     */
    Transaction requireTx() throws TransactionException;

    /**
     * Require a transaction that does not join in an existing transaction.
     * 
     * @return the transaction
     * @throws TransactionException
     */
    Transaction requireNewTx() throws TransactionException;

    /**
     * Require a transaction that does not join in an existing transaction.
     * 
     * @param internal inner transaction
     * @return the transaction
     * @throws TransactionException
     */
    Transaction requireNewTx(InternalTransaction internal) throws TransactionException;

    /**
     * Same as {@link ITransactionManager#requireTx()}, however if not connected 
     * to an existing transaction, then simply raise an exception.
     * 
     * @return the transaction
     */
    Transaction mandatoryTx() throws TransactionException;

    /**
     * Runs the callback within the running transaction, if
     * any, otherwise create a new transaction to run
     * the callbacks within.
     * 
     * @param <K>
     * @param txAction
     * @return the result of the callback
     * @throws TransactionException
     */
    public <K> K executeInTx(TxCallback<K> txAction) throws TransactionException;
    
    /**
     * Runs the callback within the running transaction, if
     * any, otherwise create a new transaction to run
     * the callbacks within.
     * 
     * @param txAction
     * @throws TransactionException
     */
    public void executeInTx(VoidTxCallback txAction) throws TransactionException;
    
    /**
     * Executes the given callback within a new nested transaction.
     *   
     * @param <K>
     * @param txAction
     * @return the result of the callback
     * @throws TransactionException
     */
    public <K> K executeInNewTx(TxCallback<K> txAction) throws TransactionException;

    /**
     * Executes the given callback within a new nested transaction.
     *   
     * @param txAction
     * @throws TransactionException
     */
    public void executeInNewTx(VoidTxCallback txAction) throws TransactionException;

    /**
     * Executes the given callback within an existing transaction.
     * If no transaction is open, then fails. 
     *   
     * @param <K>
     * @param txAction
     * @return the result of the callback
     * @throws TransactionException
     */
    public <K> K executeInMandatoryTx(TxCallback<K> txAction) throws TransactionException;

    /**
     * Executes the given callback within an existing transaction.
     * If no transaction is open, then fails. 
     *   
     * @param txAction
     * @throws TransactionException
     */
    public void executeInMandatoryTx(VoidTxCallback txAction) throws TransactionException;
}
