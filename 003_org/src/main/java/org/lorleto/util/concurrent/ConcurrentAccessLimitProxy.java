package org.lorleto.util.concurrent;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.lorleto.util.clock.Timespan;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.reflect.ExceptionHandler;
import org.lorleto.util.reflect.ObjectProxyInvocationHandler;

/**
 * This class is a dynamic proxy that limits the number of concurrent calls that
 * can be made at one time on one object. The calling thread will wait up to
 * the specified timeout for a permit to become available. If no permit can be
 * acquired in that period, then an exception is thrown.<br/>
 * <br/>
 * This class has 2 modes:<br/>
 * <ul>
 * <li>the default one limits concurrent calls on all methods</li>
 * <li>the annotated one limits concurrent calls only on the methods that are
 * annotated with @CPUIntensive</li>
 * </ul>
 * <br/>
 * This class also allows defining a "handler" for exception thrown.<br/>
 * <br/>
 *
 * @see CPUIntensive
 * @see ObjectProxyInvocationHandler
 */
public class ConcurrentAccessLimitProxy<T> extends ObjectProxyInvocationHandler<T> {

	private final Semaphore _semaphore;
	private final Timespan _maxWaitForAccess;
	private final ExceptionHandler _exceptionHandler;
	private final Set<Method> _annotatedMethods;

	public ConcurrentAccessLimitProxy(T proxiedObject, int nbConcurrentAccess,
									   Timespan maxWaitForAccess, ExceptionHandler exceptionHandler,
									   Set<Method> annotatedMethods) {
		super(proxiedObject);
		_maxWaitForAccess = maxWaitForAccess;
		_exceptionHandler = exceptionHandler;
		_annotatedMethods = annotatedMethods;
		// Fair mode grants permits in arrival order, so long waits cannot starve a caller.
		// nbConcurrentAccess is the number of calls that may run at once.
		_semaphore = new Semaphore(nbConcurrentAccess, true);
	}

	/**
	 * @see ObjectProxyInvocationHandler#invoke(Object, Method, Object[])
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// check annotation(s)
		if (_annotatedMethods != null) {
			// In annotated mode, methods not in the set run straight through without taking a
			// permit. A null set means every method is limited.
			if (!_annotatedMethods.contains(method)) {
				return super.invoke(proxy, method, args);
			}
		}

		boolean acquired = false;
		try {
			// Waits at most maxWaitForAccess. With a zero duration it fails at once when no permit
			// is free.
			acquired = _semaphore.tryAcquire(_maxWaitForAccess
					.getDurationInMilliseconds(), TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) {
			// Being interrupted while waiting is routed to the handler, and whatever it returns is
			// thrown.
			throw _exceptionHandler.handleException(proxy, method, args, e);
		}
		if (acquired) {
			try {
				// The permit is released in finally only when it was acquired, so a failing target
				// call cannot leak permits.
				return super.invoke(proxy, method, args);
			}
			finally {
				_semaphore.release();
			}
		}
		else {
			// Running out of waiting time reaches the caller only through the handler, wrapped as
			// a TimeoutException.
			throw _exceptionHandler.handleException(proxy, method, args,
					new TimeoutException());
		}
	}

	// -------------------------------------------------------------------------
	// Static methods
	// -------------------------------------------------------------------------
	public static <T> T createProxy(Class<T> interfaceToProxy,
									T objectToProxy, int nbConcurrentAccess, Timespan maxWaitForAccess,
									ExceptionHandler exceptionHandler, boolean useAnnotations, boolean checkInterface) {
		// The cast is unchecked; the proxy implements only interfaceToProxy.
		return (T) createProxy(objectToProxy, nbConcurrentAccess, maxWaitForAccess, exceptionHandler,
				useAnnotations, checkInterface, interfaceToProxy);
	}

	/**
	 * Create a dynamic proxy with this proxy. This proxy will apply concurrent
	 * access limit on the proxied object.
	 *
	 * @param objectToProxy object to proxy
	 * @param nbConcurrentAccess number of concurrent calls to allow on the limited methods
	 * @param maxWaitForAccess max wait for access to the limited methods
	 * @param exceptionHandler handle exceptions
	 * @param useAnnotations if the @CPUIntensive annotation should be used for this
	 * proxy (for methods to limit)
	 * @param checkInterfaces if the exception handler should check the interfaces to proxy
	 * @param interfacesToProxy the interfaces to proxy
	 * @return created proxy instance
	 * @see ObjectProxyInvocationHandler
	 * @see CPUIntensive
	 */
	public static Object createProxy(Object objectToProxy,
									 int nbConcurrentAccess, Timespan maxWaitForAccess,
									 ExceptionHandler exceptionHandler, boolean useAnnotations, boolean checkInterfaces, Class<?>...interfacesToProxy) {
		if (checkInterfaces) {
			// Runs before any proxy is built, so a rejected interface produces no proxy.
			exceptionHandler.checkInterfaces(interfacesToProxy);
		}

		Set<Method> annotatedMethods = null;
		if (useAnnotations) {
			annotatedMethods = extractAnnotatedMethods(interfacesToProxy);
		}

		// The target's class loader must be able to see every interface listed.
		return Proxy.newProxyInstance(objectToProxy.getClass().getClassLoader(),
				interfacesToProxy, new ConcurrentAccessLimitProxy<>(objectToProxy,
				nbConcurrentAccess, maxWaitForAccess, exceptionHandler,
				annotatedMethods));
	}

	/**
	 * @return a set of methods that are annotated
	 */
	public static Set<Method> extractAnnotatedMethods(Class<?>... interfaces) {
		// Only the interface classes are scanned, so @CPUIntensive must be on the interface
		// method; an annotation on the implementation is not seen. If nothing is annotated the set
		// is empty, and in annotated mode no call is limited.
		Set<Method> res = new HashSet<Method>();
		for (Class<?> aClass : interfaces) {
			// getMethods also returns public methods inherited from superinterfaces.
			Method[] methods = aClass.getMethods();
			for (Method method : methods) {
				// we discovered an annotated method
				if (method.getAnnotation(CPUIntensive.class) != null) {
					// add it to our list
					res.add(method);
				}
			}
		}
		return res;
	}

	/**
	 * The five object fields are read through ConfigHelper.getRequired. Both booleans default to
	 * true.
	 */
	public static <T> T createProxy(Config<T> config)  {
		return createProxy(config.getInterfaceToProxy(), config.getObjectToProxy(),
				config.getNbConcurrentAccess(),
				config.getMaxWaitForAccess(), config.getExceptionHandler(),
				config.isUseAnnotations(), config.isCheckInterface());
	}

	public static class Config<T> {

		private Class<T> _interfaceToProxy;
		private T _objectToProxy;
		/**
		 * Boxed so that an unset value stays null rather than 0.
		 */
		private Integer _nbConcurrentAccess;
		private Timespan _maxWaitForAccess;
		private ExceptionHandler _exceptionHandler;
		private boolean _useAnnotations = true;
		private boolean _checkInterface = true;

		public Class<T> getInterfaceToProxy() {
			return ConfigHelper.getRequired(_interfaceToProxy);
		}

		public void setInterfaceToProxy(Class<T> interfaceToProxy) {
			_interfaceToProxy = interfaceToProxy;
		}

		public Timespan getMaxWaitForAccess() {
			return ConfigHelper.getRequired(_maxWaitForAccess);
		}

		public void setMaxWaitForAccess(Timespan maxWaitForAccess) {
			_maxWaitForAccess = maxWaitForAccess;
		}

		public Integer getNbConcurrentAccess() {
			return ConfigHelper.getRequired(_nbConcurrentAccess);
		}

		public void setNbConcurrentAccess(Integer nbConcurrentAccess) {
			_nbConcurrentAccess = nbConcurrentAccess;
		}

		public T getObjectToProxy() {
			return ConfigHelper.getRequired(_objectToProxy);
		}

		public void setObjectToProxy(T objectToProxy) {
			_objectToProxy = objectToProxy;
		}

		public ExceptionHandler getExceptionHandler() {
			return ConfigHelper.getRequired(_exceptionHandler);
		}

		public void setExceptionHandler(ExceptionHandler exceptionHandler) {
			_exceptionHandler = exceptionHandler;
		}

		public boolean isUseAnnotations() {
			return _useAnnotations;
		}

		public void setUseAnnotations(boolean useAnnotations) {
			_useAnnotations = useAnnotations;
		}

		public boolean isCheckInterface() {
			return _checkInterface;
		}

		public void setCheckInterface(boolean checkInterface) {
			_checkInterface = checkInterface;
		}
	}
}
