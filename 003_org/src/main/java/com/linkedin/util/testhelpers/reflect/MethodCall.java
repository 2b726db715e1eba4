package com.linkedin.util.testhelpers.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Represents one intercepted call. The arguments array is kept as given and is not copied.
 */
public class MethodCall
{
    private final Method _method;
    private final Object[] _arguments;
    private Object _targetObject = null;
    private Object _returnValue = null;
    private Throwable _exception = null;

    public MethodCall(Method method, Object[] arguments)
    {
        _method = method;
        _arguments = arguments;
    }

    public Object invoke(Object targetObject) throws Throwable
    {
        // Results are reset first, so invoking the same call again keeps only the latest outcome.
        _targetObject = targetObject;
        _returnValue = null;
        _exception = null;
        try
        {
            _returnValue = _method.invoke(_targetObject, _arguments);
        }
        catch (InvocationTargetException e)
        {
            // Unwraps the target's own exception so callers see it as if they had called the
            // target directly. IllegalAccessException and IllegalArgumentException from
            // Method.invoke propagate without being stored.
            _exception = e.getTargetException();
            throw _exception;
        }
        return _returnValue;
    }

    /**
     * Gets the object for which this method was invoked.
     *
     * @return the object for which this method was invoked.
     */
    public Object getTargetObject()
    {
        return _targetObject;
    }

    /**
     * Get the method that was called.
     *
     * @return the method that was called.
     */
    public Method getMethod()
    {
        return _method;
    }

    /**
     * Get the method arguments.
     *
     * @return the method arguments.
     */
    public Object[] getArguments()
    {
        return _arguments;
    }

    /**
     * Get the return value of the method call.  This value may not be available if the method has not yet been invoked.
     *
     * @return the return value of the method call.
     */
    public Object getReturnValue()
    {
        return _returnValue;
    }

    /**
     * Get the exception thrown during method execution.  Will not be present if the method has not thrown an exception.
     *
     * @return the exception thrown during method execution.
     */
    public Throwable getException()
    {
        return _exception;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(_method.toString());
        // TODO: need to serialize arguments to string
        return sb.toString();
    }
}
