package com.linkedin.util.testhelpers.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * This class provides a tool for monitoring method calls on an object.  To monitor call on an object, simply create a
 * new CallMonitor.  To enable monitoring, get a proxy of the object provided by this class.
 *
 * @see #createProxy(Object, Class[])
 *
 */

public class CallMonitor implements InvocationHandler
{
    public static final String MODULE = CallMonitor.class.getName();

    private final List<MethodCall> _methodCalls = Collections.synchronizedList(new ArrayList<MethodCall>());
    private final Object _targetObject;
    private final MethodCallFilter _methodCallFilter;
    private final MethodCallInvoker _methodCallInvoker;

    /**
     * Construct a new CallMonitor.
     *
     * @param targetObject       Object this invocation handle will invoke.
     */
    public CallMonitor(Object targetObject)
    {
        // The no-op filter records every call.
        this(targetObject, new NoOpMethodCallFilter(), new MethodCallInvokerImpl());
    }

    public CallMonitor(Object targetObject, Set<Method> includeFilter, Set<Method> excludeFilter)
    {
        // A null set turns off that side of the filter. If both are null, every call is recorded.
        this(targetObject, new IncludeExcludeMethodCallFilter(includeFilter, excludeFilter), new MethodCallInvokerImpl());
    }

    /**
     * Construct a new CallMonitor.
     *
     * @param targetObject       Object this invocation handle will invoke.
     * @param methodCallFilter   Used to filter method calls.
     * @param methodCallInvoker  Used to invoke method calls after filtering
     */
    public CallMonitor(Object targetObject, MethodCallFilter methodCallFilter, MethodCallInvoker methodCallInvoker)
    {
        _targetObject = targetObject;
        _methodCallFilter = methodCallFilter;
        _methodCallInvoker = methodCallInvoker;
    }

    /**
     * Invoke a method on this CallMonitor's targetObject.
     *
     * This method is used to wrap the targetObject, and is not normally called directly.
     *
     * @param proxy  The proxy for this object for which the method is invoked.
     * @param method The method to invoke.
     * @param args   The arguments to this method call.
     * @return The return value for the method invoked.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        // Every call through the proxy arrives here, including hashCode, equals and toString. The
        // call is recorded before it runs, so a call that throws is still recorded. When the
        // filter returns the same object, the recorded call also gets its return value or
        // exception afterwards.
        MethodCall methodCall = new MethodCall(method, args);
        MethodCall filteredMethodCall = _methodCallFilter.filter(methodCall);
        if (filteredMethodCall != null)
        {
            _methodCalls.add(filteredMethodCall);
        }
        // A dropped call, where the filter returns null, is still invoked on the target but is not
        // recorded.
        return _methodCallInvoker.invoke(methodCall, filteredMethodCall, _targetObject);
    }

    /**
     * Gets the object this CallMonitor is monitoring.
     *
     * @return Returns the object this CallMonitor is monitoring.
     */
    public Object getTargetObject()
    {
        return _targetObject;
    }

    /**
     * Get all the calls made to the target object.  Calls are stored in order.
     */
    public List<MethodCall> getCalls()
    {
        // This is the live synchronized list, not a copy. Later calls and resetCallList show
        // through it.
        return _methodCalls;
    }

    /**
     * Get a list of calls for the given method.
     *
     * @param method Method to filter calls with
     * @return A list of calls for the given method.
     */
    public List<MethodCall> filterCalls(Method method)
    {
        List<MethodCall> res = new ArrayList<MethodCall>();
        // Method equality includes the declaring class. Pass the interface's Method, as the proxy
        // sees it, not the implementing class's Method.
        synchronized (_methodCalls)
        {
            for (MethodCall methodCall : _methodCalls)
            {
                if (methodCall.getMethod().equals(method))
                {
                    res.add(methodCall);
                }
            }
        }
        return res;
    }

    /**
     * Get the number of calls made to the target object.
     *
     * @return This return includes all calls across all methods.
     */
    public int getCallsCount()
    {
        return _methodCalls.size();
    }

    /**
     * Get the number of calls made to the target object for the given method.
     *
     * @param method The method to get the number of calls for.
     * @return Return the number of calls to the given method.
     */
    public int getCallsCount(Method method)
    {
        int numCalls = 0;
        synchronized (_methodCalls)
        {
            for (MethodCall methodCall : _methodCalls)
            {
                if (methodCall.getMethod().equals(method))
                {
                    ++numCalls;
                }
            }
        }
        return numCalls;
    }

    /**
     * Get a method call array containing all calls to this CallMonitor's targetObject.
     *
     * @return a method call array containing all calls to this CallMonitor's targetObject.
     */
    public MethodCall[] getCallsArray()
    {
        return _methodCalls.toArray(new MethodCall[_methodCalls.size()]);
    }

    /**
     * Clear the current call list.
     */
    public void resetCallList()
    {
        _methodCalls.clear();
    }

    /**
     * Create a proxy object which will monitor all calls to the given object.
     *
     * @param targetObject Object to monitor method calls for.
     * @param interfaces   Array of interface classes for the new proxy object.
     */
    public static Object createProxy(Object targetObject, Class[] interfaces)
    {
        return createProxy(new CallMonitor(targetObject), interfaces);
    }

    public static Object createProxy(CallMonitor callMonitor, Class... interfaces)
    {
        // The interfaces must be visible from CallMonitor's class loader, or
        // Proxy.newProxyInstance throws IllegalArgumentException.
        return Proxy.newProxyInstance(callMonitor.getClass().getClassLoader(),
                                      interfaces, callMonitor);
    }
    
    public static <T> T createProxy(CallMonitor callMonitor, Class<T> interfaces)
    {
        // The unchecked cast holds because the proxy implements exactly the given interface.
        return (T) Proxy.newProxyInstance(callMonitor.getClass().getClassLoader(),
                                          new Class[] { interfaces }, callMonitor);
    }

    public static Object createProxy(CallMonitor callMonitor)
    {
        // Only the interfaces declared directly by the target's own class are used. Interfaces
        // inherited from superclasses are not added.
        return createProxy(callMonitor, callMonitor.getTargetObject().getClass().getInterfaces());
    }

    public static CallMonitor getCallMonitor(Object proxy)
    {
        // Throws IllegalArgumentException if the object is not a proxy, and ClassCastException if
        // its handler is not a CallMonitor.
        return (CallMonitor) Proxy.getInvocationHandler(proxy);
    }

}
