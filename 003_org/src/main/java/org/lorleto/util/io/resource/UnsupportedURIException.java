/*
 * Checked exception type with no behaviour of its own; its four constructors forward an optional
 * message and cause to Exception.
 */
package org.lorleto.util.io.resource;

/**
 * Because it extends Exception rather than RuntimeException, every method that declares it forces
 * callers to catch or rethrow it.
 */
public class UnsupportedURIException extends Exception
{
    //------------------------------------------------------------------------------------------------------------------
    public UnsupportedURIException()
    {
    }

    //------------------------------------------------------------------------------------------------------------------
    public UnsupportedURIException(final Throwable cause)
    {
        super(cause);
    }

    //------------------------------------------------------------------------------------------------------------------
    public UnsupportedURIException(final String message)
    {
        super(message);
    }

    //------------------------------------------------------------------------------------------------------------------
    public UnsupportedURIException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
