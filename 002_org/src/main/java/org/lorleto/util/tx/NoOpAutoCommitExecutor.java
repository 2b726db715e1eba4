/*
 * An AutoCommitExecutor whose every method throws UnsupportedOperationException. That exception is
 * unchecked, so callers get a runtime failure rather than a TransactionException.
 */
package org.lorleto.util.tx;

import org.lorleto.util.sql.DBInterface;

public class NoOpAutoCommitExecutor implements AutoCommitExecutor
{
    
    public void execute(VoidDBExecCallback cb) throws TransactionException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public <K> K execute(DBExecCallback<K> cb) throws TransactionException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public DBInterface getDBInterface() throws TransactionException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public DBInterface getDefaultDBInterface() throws TransactionException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

}
