package org.lorleto.util.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.lorleto.util.config.ConfigHelper;

/**
 * This is a simple utility {@link InvocationHandler} that can be used to create
 * proxies that simply delegate to another interface.
 * The handler can be inspected for its object via the {@link #getProxiedObject()}
 * method.
 *
 * For instance:
 * <pre><code>
 *   T represents the type of the object being proxied:
 *   T innerT = ...<impl>...;
 *
 *   T proxy = ObjectProxyInvocationHandler.createProxy(T.class, innerT);
 *
 *   You have now equivalent objects: proxy and innerT
 *     (well, not quite, but almost :)
 *
 *   To get T from proxy:
 *
 *   ObjectProxy<T> p = (ObjectProxy<T>) java.lang.reflect.Proxy.getInvocationHandler(proxy);
 *   assert(p.getProxiedObject() == innerT);
 * </code></pre>
 */
public class ObjectProxyInvocationHandler<T>
	implements ObjectProxy<T>, InvocationHandler
{
	/**
	 * Any 'real' version of an interface.
	 */
	private final T _proxiedObject;

	/**
	 * Create a proxy with 'message delivery' of another version of an interface.
	 *
	 * @param proxiedObject any 'real' version of an interface 
	 */
	public ObjectProxyInvocationHandler(T proxiedObject)
	{
		_proxiedObject = proxiedObject;
	}

	/**
	 * Get the underlying object
	 */
	@Override
	public T getProxiedObject()
	{
		return _proxiedObject;
	}

	//Implement InvocationHandler
	@Override
    public Object invoke(Object proxy,
                         Method method,
                         Object[] args)
		throws Throwable
    {
		try {
			// Calls to equals, hashCode and toString on the proxy also arrive here, so they are
			// forwarded to the proxied object.
			return method.invoke(_proxiedObject, args);
		}
		catch (InvocationTargetException e) {
			// Unwrapping makes the proxy throw the delegate's own exception. The checked
			// InvocationTargetException itself, thrown from invoke, would reach callers wrapped in
			// UndeclaredThrowableException.
			throw e.getTargetException();
		}
    }

	/**
	 * Create a proxy implementing an interface using another implementation of the
	 * interface to handle incoming messages to the proxy.
	 *
	 * @param <T> the interface type to be proxied.
	 * @param interfaceToProxy -- the interface the proxy implements (and delivers
	 *  messages to the objectToProxy).
	 * @param objectToProxy - the object that really implements the interface.
	 * @return a proxy which delivers messages to the objectToProxy
	 *
	 * This is equivalent to:
	 * <pre><code>
	 * T proxy = (T) java.lang.reflect.Proxy.newProxyInstance(
	 *			interfaceToProxy.getClassLoader(),
	 *			new Class[] { interfaceToProxy },
	 *			new ObjectProxyInvocationHandler(objectToProxy));
	 * return proxy;
	 * </code></pre>
	 */
	public static <T> T createProxy(Class<T> interfaceToProxy,
									T objectToProxy)
	{
		// Unchecked cast: Proxy returns Object, but the instance implements exactly
		// interfaceToProxy. The interface's own class loader is used, so it can always see that
		// interface.
		return (T) Proxy.newProxyInstance(interfaceToProxy.getClassLoader(),
										 new Class[] { interfaceToProxy },
										 new ObjectProxyInvocationHandler<T>(objectToProxy));
	}
	
	
	/**
	 * Config-time helper class for ObjectProxyInvocationHandler
	 */
	public static class Config<T>
	{
		private T _proxiedObject;

		public T getProxiedObject()
		{
			return ConfigHelper.getRequired(_proxiedObject);
		}

		public void setProxiedObject(T proxiedObject)
		{
			_proxiedObject = proxiedObject;
		}
	}
	
	public ObjectProxyInvocationHandler(Config<T> config)
	{
		this(config.getProxiedObject());
	}
}
