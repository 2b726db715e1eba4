package com.linkedin.util.testhelpers.reflect;

/**
 * An interface for processing or filtering method calls.
 *
 */

public interface MethodCallFilter
{
    /**
     * Return null to keep the call out of the record; MethodCallInvokerImpl still invokes it.
     */
    MethodCall filter(MethodCall methodCall);
}
