/*
 * Bundles one connection, its DBInterface and the execution manager that opened it into the
 * context handed to callbacks and registered with GlobalTransactionManager. The JdbcTemplate is
 * built once over the same connection through JdbcTemplateDataSource, whose shouldClose returns
 * false. Template operations therefore run on this connection without closing it. Closing is left
 * to the owner; AutoCommitExecutorWithDBSourceImpl does it when the thread's last use ends.
 */
package org.lorleto.util.tx;

import java.sql.Connection;

import org.springframework.jdbc.core.JdbcTemplate;
import org.lorleto.util.sql.DBInterface;

/**
 * Implementation of {@link DBExecContext},
 * through composition with a the execution manager,
 * and the connection.
 */
public class DBExecContextImpl
    implements DBExecUnit, DBExecContext
{
    /**
     * GlobalTransactionManager.push compares this manager by identity with the manager of the next
     * unit pushed on the thread.
     */
    private final DBExecManager _dbExecMgr;
    private final Connection    _conn;
    private final DBInterface   _dbi;
    private final JdbcTemplate  _jdbcTemplate;
    /**
     * Starts false. GlobalTransactionManager.allowCrossTxMgrCalls sets it on the thread's current
     * unit, which then bypasses both the cross-manager check and the running-transaction check.
     */
    private       boolean       _isAllowingCrossTxMgrCalls;

    public DBExecContextImpl(DBExecManager dbExecMgr,
                             Connection    conn,
                             DBInterface   dbi)
    {
        super();
        _dbExecMgr    = dbExecMgr;
        _conn         = conn;
        _dbi          = dbi;
        _jdbcTemplate = new JdbcTemplate(new JdbcTemplateDataSource(_conn));
	}

    /* (non-Javadoc)
     * @see org.lorleto.util.tx.DBExecUnit#getDBExecMgr()
     */
    public DBExecManager getDBExecMgr()
    {
        return _dbExecMgr;
    }

    /* (non-Javadoc)
     * @see org.lorleto.util.tx.DBExecUnit#isAllowingCrossTxMgrCalls()
     */
    public boolean isAllowingCrossTxMgrCalls()
    {
        return _isAllowingCrossTxMgrCalls;
    }

    /* (non-Javadoc)
     * @see org.lorleto.util.tx.DBExecUnit#setAllowingCrossTxMgrCalls(boolean)
     */
    public void setAllowingCrossTxMgrCalls(boolean allowingCrossTxMgrCalls)
    {
        _isAllowingCrossTxMgrCalls = allowingCrossTxMgrCalls;
    }

    /* (non-Javadoc)
     * @see org.lorleto.util.tx.DBExecContext#getDBConnection()
     */
    public Connection getDBConnection()
        throws TransactionException
    {
	    return _conn;
	}

    /* (non-Javadoc)
     * @see org.lorleto.util.tx.DBExecContext#getDBInterface()
     */
    public DBInterface getDBInterface()
        throws TransactionException
    {
        return _dbi;
    }

    /* (non-Javadoc)
     * @see org.lorleto.util.tx.DBExecContext#getJdbcTemplate()
     */
    public JdbcTemplate getJdbcTemplate()
        throws TransactionException
    {
        return _jdbcTemplate;
    }
}
