/*
 * Checked exception for the transaction layer. It can turn itself into an SQLException for code
 * that must throw JDBC errors.
 */
package org.lorleto.util.tx;

import java.sql.SQLException;

public class TransactionException extends Exception
{
    public static final String MODULE = TransactionException.class.getName();

    public TransactionException()
    {
    }

    public TransactionException(String message)
    {
        super(message);
    }

    public TransactionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TransactionException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Returns an SQLException cause as it is; otherwise builds one that wraps the cause, or this
     * exception when there is none.
     */
    public SQLException toSQLException()
    {
        Throwable cause = getCause();
        if (cause instanceof SQLException)
            return (SQLException) cause;
        else
        {
            // Example: a cause of IOException("disk full") gives "Unexpected exception: disk full"
            // with the IOException as its cause. With no cause and a null message, the result is
            // just "Unexpected exception" with this exception as its cause.
            cause = cause != null ? cause : this;

            String msg = "Unexpected exception";
            if (cause.getMessage() != null)
            {
                msg += ": " + cause.getMessage();
            }

            SQLException sqlException = new SQLException(msg);
            sqlException.initCause(cause);

            return sqlException;
        }
    }
}
