package com.linkedin.util.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.lorleto.log.Log;
import org.lorleto.util.Shutdownable;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.clock.Timespan;
import org.lorleto.util.reflect.ObjectProxy;

/**
 * This is a generic proxy invoked on each method.
 * Each method call runs on a worker thread and is cancelled in case the method takes more than the specified timeout.
 */
public class CancellableMethodProxy implements ObjectProxy, InvocationHandler, Shutdownable
{
	/**
	 * Log and module name are public so other classes can share this logger.
	 */
	public static final String MODULE = CancellableMethodProxy.class.getName();
	public static final Log log = Log.getLog(MODULE);
	
	//the real object that is been proxied or null if used as generic proxied object
	private Object _object;
	
	/**
	 * A single worker thread, so calls made through one proxy run one at a time in submission
	 * order.
	 */
	private ExecutorService _executorService;
	
	//timeout to wait for a result, if a result after this timeout the thread will be canceled
	private long _timeoutInMillisec;
	
	//timeout to wait for a result, if a result after this timeout the thread will be canceled;
	//null waits without limit
	private Timespan _timeout;
	
	//shutdown flag
	private boolean _shutdown = false;
	
	public CancellableMethodProxy()
	{
		this(null,null);
	}
	
	public CancellableMethodProxy(Object objectToProxy, Timespan timeout)
	{
		_object = objectToProxy;
		_timeout = timeout;
		_timeoutInMillisec = timeout == null ? Long.MAX_VALUE : timeout.getDurationInMilliseconds();
		// Because there is one worker, a call that times out but ignores interruption keeps the
		// thread busy, and later calls wait behind it while their own timeouts run.
		_executorService = Executors.newFixedThreadPool(1);
	}
	
	@Override
	public Object getProxiedObject()
	{
		return _object;
	}
	
	@Override
	public void shutdown()
	{
		_shutdown = true;
		_executorService.shutdown();
	}
	
	@Override
	public void waitForShutdown() throws InterruptedException, IllegalStateException
	{
		if (!_shutdown)
			throw new IllegalStateException( "Not in shutdown mode. Call shutdown() fist!!" );
		// Returns after at most 120 seconds, whether or not the worker has finished.
		_executorService.awaitTermination(120, TimeUnit.SECONDS);
	}
	
	@Override
	public void waitForShutdown(long timeout) throws InterruptedException, IllegalStateException, TimeOutException
	{
		if (!_shutdown)
			throw new IllegalStateException( "Not in shutdown mode. Call shutdown() fist!!" );
		// The timeout is in milliseconds and is passed straight to the executor.
		if (!_executorService.awaitTermination(timeout, TimeUnit.MILLISECONDS))
			throw new TimeOutException("worker not shut down within " + timeout + "ms");
	}
	
	/**
	 * Create proxy of the object, intercepting all method invocated on the object in order to
	 * detect timeout in case the proxied object will take too long to return a result
	 * @param timeout is the maximum timespan after which the method called will be interrupted with a RuntimeException
	 */
	public static Object createProxy(Object objectToProxy, Class[] interfaces, Timespan timeout)
	{
		// Uses the target's class loader, so every interface must be visible from it. Each proxy
		// gets its own handler and its own worker thread.
		return Proxy.newProxyInstance(objectToProxy.getClass().getClassLoader(), interfaces, new CancellableMethodProxy(objectToProxy, timeout));
	}
	
	/**
	 * Create proxy of the object, intercepting all method invocated on the object in order to
	 * detect timeout in case the proxied object will take too long to return a result
	 * @param timeout is the maximum timespan after which the method called will be interrupted with a RuntimeException
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createProxy(T objectToProxy, Class<T> objectInterface, Timespan timeout)
	{
		return (T)createProxy(objectToProxy, new Class[]{objectInterface}, timeout);
	}

	@Override
	public Object invoke(final Object object, final Method method, final Object[] args) throws Throwable
	{
		if (log.isDebugEnabled())
			log.debug("starting the call " + method.getName());
		
		// Checked before submitting, so a call after shutdown fails here with
		// IllegalStateException.
		if (_shutdown)
			throw new IllegalStateException("Impossible invoke the method, already in shutdown mode");
			
		
		Future<Object> future = _executorService.submit(new Callable<Object>()
		{
            @Override
			public Object call() throws Exception
            {
				try
				{
                    // Invoked on the wrapped object, not on the proxy instance passed in, which
                    // would re-enter this handler.
                    return method.invoke(_object, args);
                }
				catch (InvocationTargetException e)
				{
					// Unwrapped so that the ExecutionException handler below rethrows the target's
					// own exception.
					Throwable target = e.getTargetException();
					if (target instanceof Error)
						throw (Error) target;
					throw (Exception) target;
				}
            }			
		});
		
		try {
			if (log.isDebugEnabled())
				log.debug("waiting for result for no more than " + _timeout);
			// The timeout is measured from this wait, not from when the worker starts the call.
			return future.get(_timeoutInMillisec, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		catch (ExecutionException e) {
			// Rethrows what the target threw. The proxy wraps a checked exception the interface
			// does not declare in UndeclaredThrowableException.
			throw e.getCause();
		}
		catch (TimeoutException e) {
			if (log.isDebugEnabled())
				log.debug("detected timeout... canceling task");
			// Interrupts the worker. The target stops only if it reacts to interruption.
			future.cancel(true);
			if (log.isDebugEnabled())
				log.debug("task canceled, returning null");
			// The caller gets a RuntimeException wrapping the TimeoutException, not a null result.
			throw new RuntimeException(e);
		}
	}

}
