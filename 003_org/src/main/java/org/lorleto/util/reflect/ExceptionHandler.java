package org.lorleto.util.reflect;

import java.lang.reflect.Method;

/**
 * Allows to encapsulate behaviour in ExceptionHandler for a Proxy
 */
public interface ExceptionHandler
{

	/**
	 * Expected to reject, with IllegalArgumentException, interfaces this handler cannot serve.
	 */
	public void checkInterfaces(Class... ifaces) throws IllegalArgumentException;
	
	/**
	 * The contract of this handler is to return the Throwable that should (propagated)
	 * out of the proxied call, or null to mask any exception.
	 * 
	 * @param proxy as in invoke
	 * @param method as in invoke
	 * @param args as in invoke
	 * @param thrown the Throwable raised by the proxied call
	 * @return the Throwable to propagate, or null
	 */
	public Throwable handleException(Object proxy, Method method, Object [] args, Throwable thrown);

}
