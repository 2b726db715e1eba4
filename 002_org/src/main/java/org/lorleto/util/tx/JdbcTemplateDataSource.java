package org.lorleto.util.tx;

import java.sql.Connection;

import org.springframework.jdbc.datasource.SmartDataSource;
import org.lorleto.util.sql.ConnectionDataSource;

/**
 * A {@link ConnectionDataSource} implementation which
 * bypasses the close method of {@link ConnectionDataSource}
 * by implementing the {@link SmartDataSource#shouldClose(Connection)}
 * to always return false
 */
public class JdbcTemplateDataSource extends ConnectionDataSource implements SmartDataSource
{
    public JdbcTemplateDataSource(Connection connection)
    {
        super(connection);
    }

    /* (non-Javadoc)
     * @see org.springframework.jdbc.datasource.SmartDataSource#shouldClose(java.sql.Connection)
     */
    public boolean shouldClose(Connection connection)
    {
        // Spring asks this after each template operation. Returning false keeps the one shared
        // connection open for later calls on the same context.
        return false;
    }
}
