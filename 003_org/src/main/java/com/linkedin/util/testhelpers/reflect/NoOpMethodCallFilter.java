package com.linkedin.util.testhelpers.reflect;

/**
 * A {@link MethodCallFilter} which doesn't do anything by returning the originally {@link MethodCall}
 *
 */

public class NoOpMethodCallFilter implements MethodCallFilter
{
    @Override
    public MethodCall filter(MethodCall methodCall)
    {
        // Returning the same instance lets the recorded call carry its own return value or
        // exception.
        return methodCall;
    }
}
