/*
 * Wraps a JDBC Connection so that close and setAutoCommit calls do nothing, keeping the underlying
 * connection open and its auto-commit mode unchanged.
 */
package org.lorleto.util.sql;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorleto.util.FilterConnection;

public class PooledConnection extends FilterConnection
{
    public PooledConnection(Connection conn)
    {
        super(conn);
    }

    public void close()
        throws SQLException
    {
        // Do nothing
    }

    public void setAutoCommit(boolean flag)
        throws SQLException
    {
        // Do nothing
    }
}
