package org.lorleto.util.tx;

import org.lorleto.util.sql.DBInterface;

/**
 * API to execute database code with callback, 
 * which is then pushed on the {@link GlobalTransactionManager}. 
 */
public interface DBExecManager
{

    /**
     * Get the default database interface
     * for this {@link Transaction}.
     * 
     * @return the DBInterface object
     * @throws TransactionException
     */
    DBInterface getDefaultDBInterface() throws TransactionException;

	/**
     * Gets the current database interface
     * for this {@link Transaction}. 
     * @return the DBInterface object
     */
    DBInterface getDBInterface() throws TransactionException;

    /**
     * Execute an action (that gets a {@link DBExecContext} as an argument)
     * 
     * @param action
     */
    void execute(VoidDBExecCallback action) throws TransactionException;

    /**
     * @param action
     * @return the result of the action
     * @throws TransactionException
     */
    <K> K execute(DBExecCallback<K> action) throws TransactionException;
}
