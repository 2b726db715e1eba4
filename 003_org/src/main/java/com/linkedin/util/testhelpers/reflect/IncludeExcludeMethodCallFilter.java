package com.linkedin.util.testhelpers.reflect;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * A {@link MethodCallFilter} which processes method calls based on the lists of include and exclude {@link Method}s.
 *
 */

public class IncludeExcludeMethodCallFilter implements MethodCallFilter
{
    private final Set<Method> _includeFilter;
    private final Set<Method> _excludeFilter;

    public IncludeExcludeMethodCallFilter(Set<Method> includeFilter, Set<Method> excludeFilter)
    {
        _includeFilter = includeFilter;
        _excludeFilter = excludeFilter;
    }

    /**
     * When a method is in both sets, exclusion wins. With both sets null, every call passes. Only
     * the interface Method objects supplied by the proxy can match entries in the sets.
     */
    @Override
    public MethodCall filter(MethodCall methodCall)
    {
        // Drop the method call if:
        // 1.  The exclude filter is not null, and the method call's method is included in the filter.
        // 2.  The include filter is not null, but does not include the method call's method.
        if ((_excludeFilter != null && _excludeFilter.contains(methodCall.getMethod())) ||
            (_includeFilter != null && !_includeFilter.contains(methodCall.getMethod())))
        {
            return null;
        }
        return methodCall;
    }
}
