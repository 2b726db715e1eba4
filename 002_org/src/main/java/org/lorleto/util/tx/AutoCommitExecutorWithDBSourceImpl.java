/*
 * Runs database callbacks on auto-commit connections taken from a DBSource, with no transaction
 * handling. Each thread keeps one use-counted DBExecContextImpl. The first execute on a thread
 * opens and wraps a connection, and nested execute calls on the same thread reuse that context
 * instead of opening another. The context is pushed onto GlobalTransactionManager before the
 * callback and popped after it. When the last use ends, the connection is closed and the
 * thread-local is cleared. Failures from the callback or from setup all surface as
 * TransactionException.
 */
package org.lorleto.util.tx;

import com.linkedin.util.UseCountedObject;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorleto.log.Log;
import org.lorleto.util.FilterConnection;
import org.lorleto.util.sql.DBInterface;
import org.lorleto.util.sql.DBSource;

/**
 * Implementation which uses a data source.
 */
public class AutoCommitExecutorWithDBSourceImpl
    implements AutoCommitExecutor, DBExecManager
{
    public static final String MODULE = AutoCommitExecutorWithDBSourceImpl.class.getName();
    private  static final Log  log    = Log.getLog(MODULE);

    private final DBSource _dbSource;
    /**
     * Per-thread context together with the count of execute calls on that thread still using it;
     * null when no call is active on the thread.
     */
    private final ThreadLocal<UseCountedObject<DBExecContextImpl>> _tlUseCountedContext;


	public AutoCommitExecutorWithDBSourceImpl (DBSource dbSource)
    {
        _dbSource = dbSource;
        _tlUseCountedContext = new ThreadLocal<UseCountedObject<DBExecContextImpl>>();
        _dbSource.getDBInterface().initDBExecMgr(this);
	}

    /* (non-Javadoc)
     * @see org.lorleto.util.tx.DBExecManager#getDBInterface()
     */
    public DBInterface getDBInterface() throws TransactionException
    {
        return _dbSource.getDBInterface();
    }

    /* (non-Javadoc)
     * @see org.lorleto.util.tx.DBExecManager#getDefaultDBInterface()
     */
    public DBInterface getDefaultDBInterface() throws TransactionException
    {
        return _dbSource.getDBInterface();
    }

    /* (non-Javadoc)
     * @see org.lorleto.util.tx.DBExecManager#execute(org.lorleto.util.tx.VoidDBExecCallback)
     */
    public void execute(VoidDBExecCallback callback)
        throws TransactionException
    {
        // getDBExecContext has already pushed the context, so the finally must run
        // releaseDBExecContext to pop it and drop the use, whether the callback returns or throws.
        DBExecContext dbExecContext = getDBExecContext();

        try {
            callback.doExecute(dbExecContext);
        } catch (Throwable t) {
            throwTransactionException(t);
        } finally {
            releaseDBExecContext();
        }
    }

    /* (non-Javadoc)
     * @see org.lorleto.util.tx.DBExecManager#execute(org.lorleto.util.tx.DBExecCallback)
     */
    public <K> K execute(DBExecCallback<K> callback)
        throws TransactionException
    {
        // The return is reached only when the callback completes, because
        // throwTransactionException always throws.
        K result = null;
        DBExecContext dbExecContext = getDBExecContext();
        try {
            result = callback.doExecute(dbExecContext);
        } catch (Throwable t) {
            throwTransactionException(t);
        } finally {
            releaseDBExecContext();
        }
        return result;
    }

    private DBExecContext getDBExecContext()
        throws TransactionException
    {
        DBExecContextImpl dbExecContext = null;

        // A thread that already holds a context, as in a nested execute, reuses it through use()
        // rather than opening a second connection; otherwise a new context is created and stored
        // for this thread.
        UseCountedObject<DBExecContextImpl> countedExecContext = _tlUseCountedContext.get();
        if (countedExecContext != null) {
            dbExecContext = countedExecContext.use();
        } else {
            dbExecContext = createDBExecContext();
            countedExecContext = new UseCountedObject<DBExecContextImpl>(dbExecContext);
            _tlUseCountedContext.set(countedExecContext);
        }

        // If the push fails, for example under the throwException policy while another manager's
        // unit is current, the use taken above is released before rethrowing, so the count and the
        // connection stay balanced.
        try {
            GlobalTransactionManager.instance().push(dbExecContext);
        } catch (Throwable t) {
            releaseDBExecContext();
            throwTransactionException(t);
        }

        return dbExecContext;
    }

    private DBExecContextImpl createDBExecContext()
        throws TransactionException
    {
        DBExecContextImpl dbExecContext = null;

        Connection conn = null;

        try {
            // Any failure after the connection is obtained closes it before rethrowing; conn is
            // still null if getConnection itself failed, and closeConnLogError returns early on
            // null.
            conn = _dbSource.getDataSource().getConnection();
            conn = getAutoCommitOnlyConn(conn);
            dbExecContext = new DBExecContextImpl(this, conn, _dbSource.getDBInterface());
        } catch (Throwable t) {
            closeConnLogError(conn);
            throwTransactionException(t);
        }

        return dbExecContext;
    }

    /**
     * Walks the chain of FilterConnection wrappers. If any layer is already an
     * AutoCommitOnlyConnection, the outer connection is returned unchanged, so a FilterConnection
     * around one is not wrapped twice. Otherwise the connection is wrapped once. That wrapper
     * throws SQLException for a connection not in auto-commit mode.
     */
    private Connection getAutoCommitOnlyConn(Connection conn) throws SQLException
    {
        Connection filterConn = conn;
        while (filterConn != null) {
            if (filterConn instanceof AutoCommitOnlyConnection) {
                return conn;
            } else if (filterConn instanceof FilterConnection) {
                filterConn = ((FilterConnection)filterConn).getFilteredConnection(); 
            } else {
                filterConn = null;
            }
        }

        return new AutoCommitOnlyConnection(conn);
    }

    /**
     * At the outermost exit, when the count reaches zero, the connection is closed, the
     * thread-local is cleared and null becomes the current unit. For inner exits the same context
     * stays current.
     */
    private void releaseDBExecContext()
    {
        UseCountedObject<DBExecContextImpl> countedExecContext = _tlUseCountedContext.get();
        if (countedExecContext == null) {
            return; // should never happen
        }
        DBExecContextImpl curDBExecContext = countedExecContext.unuse();

        if (curDBExecContext == null) {
            return; // should never happen
        }

        DBExecContextImpl newDBExecContext = null;
        if (countedExecContext.getUseCount() == 0) {
            newDBExecContext = null;
            closeContextLogError(curDBExecContext);
            _tlUseCountedContext.set(null);
        } else {
            newDBExecContext = curDBExecContext;
        }
        GlobalTransactionManager.instance().pop(newDBExecContext);
    }

    /**
     * Errors while closing are logged and swallowed, so a failing close never replaces the
     * callback's own exception.
     */
    private void closeContextLogError(DBExecContext dbExecContext)
    {
        if (dbExecContext == null) {
            return;
        }

        Connection conn = null;
        try {
            conn = dbExecContext.getDBConnection();
        } catch (Throwable t) {
            log.error("Error when closing connection (ignored)", t);
        }
        closeConnLogError(conn);
    }

    private void closeConnLogError(Connection conn)
    {
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (Throwable t) {
            log.error("Error when closing connection (ignored)", t);
        }
    }


    /**
     * Avoids wrapping a TransactionException twice; any other throwable, checked or not, becomes
     * the cause of a new one.
     */
    private void throwTransactionException(Throwable t) throws TransactionException
    {
        if (t instanceof TransactionException) {
            throw (TransactionException)t;
        } else {
            throw new TransactionException(t);
        }
    }

                    
                    
    /**
     * A set methods config class.
     */
    public static class Config
    {
        private DBSource _dbSource;

        /**
         * @return the dbSource
         */
        public DBSource getDbSource()
        {
            return _dbSource;
        }
    
        /**
         * @param dbSource the dbSource to set
         */
        public void setDbSource(DBSource dbSource)
        {
            _dbSource = dbSource;
        }
    }

    /**
     * The Config's DBSource must be set before this runs, because the delegated constructor calls
     * getDBInterface on it immediately.
     */
    public AutoCommitExecutorWithDBSourceImpl(Config config)
    {
        this(config.getDbSource());
    }

}
