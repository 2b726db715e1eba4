/*
 * Base invocation handler that keeps the proxied object and answers hashCode, toString and equals
 * itself, passing every other call to the subclass's doInvoke.
 */
package org.lorleto.util.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class AbstractInvocationHandler implements InvocationHandler, ObjectProxy
{
	protected final Object _proxiedObject;

	protected AbstractInvocationHandler(Object proxiedObject)
	{
		_proxiedObject = proxiedObject;
	}

	public Object getProxiedObject()
	{
		return _proxiedObject;		
	}
	
	/**
	 * @param proxy as in invoke
	 * @param method as in invoke
	 * @param args as in invoke
	 * @return object as in invoke
	 * @throws Throwable as in invoke
	 */
	protected abstract Object doInvoke(Object proxy, Method method, Object ... args) throws Throwable;
	
	public Object invoke(Object proxy, Method method, Object[] args) 
		throws Throwable 
	{
		// java.lang.reflect.Proxy sends only hashCode, equals and toString from Object to the
		// handler, so the exception branch is reached only when invoke is called directly with
		// another Object method.
		if (method.getDeclaringClass().equals(Object.class))
		{
			String methodName = method.getName();
			
			if( methodName.equals("hashCode") ) {
			    return proxyHashCode();
			}
			else
			if( methodName.equals("toString") ) {
			    return proxyToString();
			}
			else
			if( methodName.equals("equals") ) {
			    return proxyEquals(proxy, args[0]);
			}
			else
				throw new IllegalStateException("Attempt to proxy Object.class method " + method.getName());
		}
		return doInvoke(proxy, method, args);
	}	
	
	private int proxyHashCode() {
	    // Uses the identity hash of the target, not its own hashCode, so the value does not change
	    // when the target's fields do.
	    return System.identityHashCode(_proxiedObject);
	}
	
	private String proxyToString() {
	    return _proxiedObject.getClass().getSimpleName() + '[' + _proxiedObject.toString() + ']';
	}
	
	private Boolean proxyEquals(Object proxy, Object object) {
	    // True only for the very same proxy instance; comparing the proxy with the unwrapped
	    // target gives false.
	    return proxy == object ? Boolean.TRUE : Boolean.FALSE;
	}
}
