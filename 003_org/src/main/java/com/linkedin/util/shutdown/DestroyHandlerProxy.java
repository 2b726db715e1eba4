/*
 * Wraps an object in a java.lang.reflect.Proxy that forwards calls to it until the shared
 * DestroyHandler reports destroyed; after that, every call throws DestroyedException. The static
 * factories choose the interfaces, using Utils.extractAllInterfaces when none are given, and
 * install a DestroyHandlerProxy as the handler. The Config variant fetches the object and handler
 * through ConfigHelper.getRequired. Exceptions thrown by the target are unwrapped from
 * InvocationTargetException and rethrown unchanged.
 */
package com.linkedin.util.shutdown;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.reflect.ObjectProxy;
import org.lorleto.util.rmi.DestroyedException;

/** Wrapper that throws a DestroyedException if the delegate
 * has been destroyed.
 */
public class DestroyHandlerProxy implements InvocationHandler, Serializable, ObjectProxy
{
  private static final long serialVersionUID = -74595388775036634L;

  /**
   * The name of this module (logging, instrumentation, etc)
   */
  public static final String MODULE = DestroyHandlerProxy.class.getName();

  public static final Log log = Log.getLog(MODULE);


  private final Object _object;

  private final DestroyHandler _destroyHandler;

  public DestroyHandlerProxy(Object object, DestroyHandler destroyHandler)
  {
    _object = object;
    _destroyHandler = destroyHandler;
  }

  public Object getProxiedObject()
  {
    return _object;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    // Checked on every call, so destroying the handler also cuts off proxies already handed out.
    if(_destroyHandler.isDestroyed())
      throw new DestroyedException();

    try
    {
      return method.invoke(_object, args);
    }
    catch(InvocationTargetException e)
    {
      // Unwrapping means callers see the target's own exception rather than the reflection
      // wrapper.
      Throwable th = e.getTargetException();
      try
      {
        throw th;
      }
      catch(Exception e2)
      {
        throw e2;
      }
      catch(Throwable th2)
      {
        // Only throwables that are not Exceptions, such as Errors, get logged, with the method
        // signature as the message; ordinary exceptions pass through without logging.
        log.error(method.toString(),th2);
        throw th2;
      }
    }
  }

  /**
   * Creates a proxy for all interfaces implemented by the specified object.
   *
   * @param object the object
   *
   */
  public static Object createDestroyHandlerProxy(Object object, DestroyHandler destroyHandler)
  {
    return createDestroyHandlerProxy(object,null,destroyHandler);
  }

  public static Object createDestroyHandlerProxy(Object object, Class<?>[] interfaces, DestroyHandler destroyHandler)
  {
    // A null array means the interface list comes from the object itself.
    if(interfaces == null)
    {
      interfaces = Utils.extractAllInterfaces(object);
    }

    // The proxy is defined in the object's own class loader, so every interface must be visible
    // from that loader.
    return Proxy.newProxyInstance(object.getClass().getClassLoader(),
                                  interfaces,
                                  new DestroyHandlerProxy(object,destroyHandler));
  }

  public static class Config
  {
    private Object _objectToProxy;
    private Class<?>[] _interfaces;
    private DestroyHandler _destroyHandler;

    /**
     * @return Returns the objectToProxy.
     */
    public Object getObjectToProxy()
    {
      return ConfigHelper.getRequired(_objectToProxy);
    }
    /**
     * @param objectToProxy The objectToProxy to set.
     */
    public void setObjectToProxy(Object objectToProxy)
    {
      _objectToProxy = objectToProxy;
    }
    /**
     * @return Returns the interfaces.
     */
    public Class<?>[] getInterfaces()
    {
      // Unlike the other two getters, this one skips getRequired, so a null array is allowed and
      // falls back to the object's own interfaces.
      return _interfaces;
    }
    /**
     * @param interfaces The interfaces to set.
     */
    public void setInterfaces(Class<?>[] interfaces)
    {
      _interfaces = interfaces;
    }
    /**
     * @return Returns the destroyHandler.
     */
    public DestroyHandler getDestroyHandler()
    {
      return ConfigHelper.getRequired(_destroyHandler);
    }
    /**
     * @param destroyHandler The destroyHandler to set.
     */
    public void setDestroyHandler(DestroyHandler destroyHandler)
    {
      _destroyHandler = destroyHandler;
    }
  }

  public static Object createDestroyHandlerProxy(Config config)
  {
    return createDestroyHandlerProxy(config.getObjectToProxy(),config.getInterfaces(),config.getDestroyHandler());
  }
}
