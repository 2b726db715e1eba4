/*
 * Transaction context that adds the rollback-only flag to DBExecContext.
 */
package org.lorleto.util.tx;

public interface TxContext extends DBExecContext
{
	boolean getRollbackOnly() throws TransactionException;
	void setRollbackOnly() throws TransactionException;
}
