package org.lorleto.util.tx;

import java.sql.SQLException;

/**
 * In AutoCommitExecutorWithDBSourceImpl, anything thrown here reaches the caller wrapped as a
 * TransactionException.
 */
public interface DBExecCallback<T>
{
    /**
     * Executes database code with the given
     * {@link DBExecContext} and returns a result.
     * 
     * @param dbExecContext the execution context
     * @return the result of the execution
     * @throws SQLException
     * @throws TransactionException
     */
    T doExecute(DBExecContext dbExecContext) throws SQLException, TransactionException;
}
