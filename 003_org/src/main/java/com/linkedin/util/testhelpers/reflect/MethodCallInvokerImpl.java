package com.linkedin.util.testhelpers.reflect;

/**
 * An implementation of MethodCallInvoker which delegates method invocation to methodCall, but uses the result of
 * filteredMethodCall when it is not null.  A null value for filteredMethodCall may be returned when a MethodCallFilter
 * drops a method call.
 *
 */

public class MethodCallInvokerImpl implements MethodCallInvoker
{
    @Override
    public Object invoke(MethodCall methodCall, MethodCall filteredMethodCall, Object targetObject) throws Throwable
    {
        // The filtered call is preferred so that the recorded object receives the return value or
        // exception. A dropped call falls back to the original, which nothing records.
        if (filteredMethodCall != null)
        {
            methodCall = filteredMethodCall;
        }
        return methodCall.invoke(targetObject);
    }

    public Object invoke(MethodCall methodCall, Object targetObject) throws Throwable
    {
        return methodCall.invoke(targetObject);
    }
}
