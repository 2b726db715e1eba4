package org.lorleto.util.rmi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.reflect.ObjectProxy;
import org.lorleto.util.reflect.ReflectUtils;
import org.lorleto.util.rpc.RPCLog;

/**
 * This is an RMI dynamic proxy that encapsulates retry behavior upon
 * encountering any of the following exceptions:
 * <ul>
 * <li> RemoteException
 * <li> ShutdownRequestedException
 * <li> ServerBusyException
 * </ul>
 * <p>
 * When no more tries remain, this throws the last of these exceptions encountered.
 * In all other cases, it simply rethrows whatever exception was thrown by the
 * underlying RPC target.
 */
public class RetryProxy
	implements InvocationHandler, ObjectProxy
{
	public static final String MODULE = RetryProxy.class.getName();
	public static final Log log = Log.getLog(MODULE);
	public static final Log rpcLog = RPCLog.getLog(RetryProxy.class);

	/**
	 * The number of retry attempts.
	 */
	private final int _retryCount;

	/**
	 * The delegate.
	 */
	private final Object _delegate;

	/**
	 * Create a new RetryProxy.
	 *
	 * @param retryCount the number of retry attempts (must be a
	 *        non-negative number)
	 * @param delegate the target of RPC calls
	 */
	private RetryProxy(int retryCount, Object delegate)
	{
		if (retryCount < 0)
			throw new IllegalArgumentException("retryCount must not be negative");

		_retryCount = retryCount;
		_delegate = delegate;
	}

	//Implement InvocationHandler
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
		throws Throwable
	{
		// E.g. retryCount 2 allows up to 3 calls in total. Retries follow one another immediately.
		int triesLeft = 1 + _retryCount;	//the original call equals 1 try
		Throwable t;		//exception caught
		Throwable lastFailure = null;	// latest failure, thrown when no tries are left
		// Return if call succeeds
		while (true)
		{
			try
			{
				return method.invoke(_delegate, args);
			}
			catch (InvocationTargetException ite)
			{
				// Only exceptions thrown by the delegate itself get here; reflection failures such
				// as IllegalAccessException leave invoke directly. Anything RMIUtils does not
				// count as an invalid server is rethrown at once, unwrapped.
				t = ite.getTargetException();
				
				// Don't try again for any other exceptions.
				if (!RMIUtils.isRemoteServerInvalid(ite)) throw t;

				triesLeft--;
				if (triesLeft > 0)
					rpcLog.info("Call to " + method.getName() + " failed. #retries left=" + triesLeft);

				if (log.isDebugEnabled())
					log.debug("Call to " + method.getName() + " failed. #retries left=" + triesLeft, t);

				// Remember the latest exception
				lastFailure = t;
			}
			if (triesLeft > 0)
				continue;
			// Throw last exception
			rpcLog.info("Call to " + method.getName() + " failed. No more retries available.");
			// lastFailure is always set here, since this point is reached only after a caught failure has
			// brought triesLeft to zero.
			throw lastFailure;
		}
	}

	@Override
	public Object getProxiedObject()
	{
		return _delegate;
	}

	/**
	 * This creates a dynamic proxy that provides the retry functionality used
	 * in this class. If the retryCount is zero, then this simply
	 * returns the delegate object without wrapping it in a proxy.
	 *
	 * @param retryCount the number of times to attempt to retry an RPC call
	 * @param ifaces    the interfaces
	 * @param delegate  the target of the RPC calls
	 */
	public static Object createRetryProxy(int retryCount, Class[] ifaces, Object delegate)
	{
		// With no retries the delegate itself is returned, so the caller gets no ObjectProxy. A
		// negative count reaches the constructor, which rejects it.
		if (retryCount == 0)
		{
			return delegate;
		}
		else
		{
			// The class loader comes from the delegate's class, so every listed interface must be
			// visible to it.
			return Proxy.newProxyInstance((delegate.getClass()).getClassLoader(),
					ifaces, new RetryProxy(retryCount, delegate));
		}
	}

	/**
	 * Create a retry proxy for a bean
	 *
	 * @param config the configuration bean for this proxy.
	 */
	public static Object createRetryProxy(Config config)
		throws ClassNotFoundException
	{
		StringBuilder interfaceNameString = new StringBuilder();

		List<String> interfaceNames = config.getInterfaces();
		Class[] interfaces = new Class[interfaceNames.size()];
		int interfaceIndex = 0;
		// Names are resolved in list order into an array sized from the same list.
		for (String interfaceName : config.getInterfaces())
		{
			if (interfaceIndex > 0)
				interfaceNameString.append(",");
			interfaces[interfaceIndex++] = ReflectUtils.forName(interfaceName);

			interfaceNameString.append(interfaceName);
		}

		log.info("Retry proxy on " + Utils.shortIdentityString(config.getDelegate()) +
							" for [" + interfaceNameString + "]." +
							" Retry count=" + config.getRetryCount() + ".");

		return createRetryProxy(config.getRetryCount(), interfaces, config.getDelegate());
	}

	public static class Config
	{
		private int _retryCount;
		private List<String> _interfaces;
		private Object _delegate;

		public Object getDelegate()
		{
			return ConfigHelper.getRequired(_delegate);
		}

		public void setDelegate(Object delegate)
		{
			_delegate = delegate;
		}

		public List<String> getInterfaces()
		{
			return ConfigHelper.getRequired(_interfaces);
		}

		public void setInterfaces(List<String> interfaces)
		{
			_interfaces = interfaces;
		}

		public int getRetryCount()
		{
			return _retryCount;
		}

		public void setRetryCount(int retryCount)
		{
			_retryCount = retryCount;
		}
	}
}
