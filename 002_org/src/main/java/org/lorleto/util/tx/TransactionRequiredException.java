/*
 * Subtype of TransactionException with the same four constructors, so existing catch blocks for
 * TransactionException catch it too, and toSQLException works on it.
 */
package org.lorleto.util.tx;

public class TransactionRequiredException extends TransactionException
{
    public static final String MODULE = TransactionRequiredException.class.getName();

    public TransactionRequiredException()
    {
    }

    public TransactionRequiredException(String message)
    {
        super(message);
    }

    public TransactionRequiredException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TransactionRequiredException(Throwable cause)
    {
        super(cause);
    }
}
