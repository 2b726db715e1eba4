package com.linkedin.util.testhelpers.reflect;

/**
 * An interface for handling invocation of method calls.
 *
 */

public interface MethodCallInvoker
{
    /**
     * Invoke a method call. The default implementation will invoke filteredMethodCall is not null, and methodCall if
     * filteredMethodCall is null.
     *
     * @param methodCall         Method call to delegate to target object
     * @param filteredMethodCall Filtered method call.
     * @param targetObject       Target object to delegate for.
     * @return The result of calling the method.
     *
     * @throws Throwable A throwable resulting from the intercepted method invocation
     */
    Object invoke(MethodCall methodCall, MethodCall filteredMethodCall, Object targetObject) throws Throwable;
}
