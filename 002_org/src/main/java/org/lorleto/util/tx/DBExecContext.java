package org.lorleto.util.tx;

import java.sql.Connection;

import org.springframework.jdbc.core.JdbcTemplate;
import org.lorleto.util.sql.DBInterface;

/**
 * Interfaces used by the concrete
 * implementations of {@link VoidDBExecCallback}
 * and {@link DBExecCallback}
 */
public interface DBExecContext
{

    /**
     * With AutoCommitExecutorWithDBSourceImpl the connection is closed after the outermost execute
     * returns, so keep none of these past the callback.
     */
    Connection   getDBConnection()   throws TransactionException;
    JdbcTemplate getJdbcTemplate()   throws TransactionException;
    DBInterface  getDBInterface()    throws TransactionException;
}
