package org.lorleto.util.async;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.lorleto.util.thread.Executor;

/**
 * Proxy handler that sends every call to two objects. The real object is called directly and its
 * result is returned. The same call on the tested object is handed to the executor, and its
 * outcome is never compared or returned.
 */
public class AsyncObjectTester implements InvocationHandler
{
  public final static String  MODULE = AsyncObjectTester.class.getName();

  private final Object        _realObject;
  private final Object        _testedObject;

  private final Executor      _executor;

  public AsyncObjectTester(Object realObject, Object testedObject, Executor executor)
  {
    _realObject = realObject;
    _testedObject = testedObject;
    _executor = executor;
  }

  // Implementing the invoke method of the core java proxy
  @Override
  public Object invoke(Object o, Method method, Object[] arguments) throws Throwable
  {
    // Submitted before the real call, so the tested object receives the call even when the real
    // call throws.
    asyncCall(method, arguments);
    try
    {
      // The same arguments array is passed to both calls.
      return method.invoke(_realObject, arguments);
    }
    catch (InvocationTargetException e)
    {
      // Rethrows the real object's own exception, so proxy callers see it as if they had called
      // the real object directly.
      throw e.getTargetException();
    }
  }

  public void asyncCall(Method method, Object[] arguments)
  {
    _executor.execute(new AsyncMethodCall(_testedObject, method, arguments));
  }

  /**
   * Create a proxy object of an interface from a given real object, which is
   * called if the proxy method is being invoked. Additionally, a second object
   * which is not directly called is being called with the invocation handler
   * implemented in this class. This object is called with an Executor, so that
   * this object can call it after a certain delay.
   * 
   * @param iFace
   *          The interface against which the proxy is made
   * @param realObject
   *          the real object to be called
   * @param executor
   *          an executor to delay the execution of the call methods
   * @return the proxy object
   */
  public static Object createProxy(Class iFace, Object realObject, Object testedObject, Executor executor)
  {
    // Single-interface convenience form.
    return createProxy(new Class[] { iFace }, realObject, testedObject, executor);
  }

  /**
   * Create a proxy object of an interface from a given real object, which is
   * called if the proxy method is being invoked. Additionally, a second object
   * which is not directly called is being called with the invocation handler
   * implemented in this class. This object is called with an Executor, so that
   * this object can call it after a certain delay.
   * 
   * @param iFaces
   *          The interfaces against which the proxy is made
   * @param realObject
   *          the real object to be called
   * @param executor
   *          an executor to delay the execution of the call methods
   * @return the proxy object
   */
  public static Object createProxy(Class[] iFaces, Object realObject, Object testedObject, Executor executor)
  {
    // Both objects must implement every interface. The proxy's class loader is taken from the
    // first interface.
    for (int i = 0; i < iFaces.length; i++)
    {
      Class iFace = iFaces[i];
      if (!iFace.isInstance(realObject))
        throw new IllegalArgumentException("realObject:" + realObject.getClass().getName() + " is not implementing "
            + iFace.getName());
      if (!iFace.isInstance(testedObject))
        throw new IllegalArgumentException("testedObject:" + testedObject.getClass().getName() + " is not implementing "
            + iFace.getName());
    }
    // Create the proxy object
    return Proxy.newProxyInstance(iFaces[0].getClassLoader(), iFaces, new AsyncObjectTester(realObject, testedObject, executor));
  }

}
