/*
 * Wraps a connection that must already be auto-committing and keeps it that way: commit, rollback
 * and setAutoCommit do nothing, and savepoints are refused. Because setAutoCommit(false) is
 * silently ignored, callback code cannot start its own transaction on this connection.
 */
package org.lorleto.util.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

import org.lorleto.util.FilterConnection;

/**
 * Only allow auto commit. Make commit, rollback and other transaction
 * related methods no-ops.
 */
public class AutoCommitOnlyConnection extends FilterConnection {

    /**
     * The mode is checked only here, so a connection not already in auto-commit mode is rejected
     * at wrap time.
     */
    public AutoCommitOnlyConnection(Connection conn) throws SQLException
    {
        super(conn);
        if (!conn.getAutoCommit()) {
           throw new SQLException("Input connection must already be in auto-commit mode"); 
        }
    }

	@Override
	public void commit() throws SQLException {
        // NOOP
	}

	@Override
	public void rollback() throws SQLException {
        // NOOP
	}

    public void rollback(Savepoint point) throws SQLException
    {
        // NOOP
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        // NOOP
    }

    public Savepoint setSavepoint() throws SQLException
    {
        throw new SQLException("Not supported in auto-commit mode");
    }

    public Savepoint setSavepoint(String name) throws SQLException
    {
        throw new SQLException("Not supported in auto-commit mode");
    }
}
