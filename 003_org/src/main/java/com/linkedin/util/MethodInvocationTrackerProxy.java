package com.linkedin.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;

import org.lorleto.util.Utils;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.reflect.ReflectUtils;

/**
 * This class provides the ability for a programmer to wrap an object such that
 * each call to a method on that object is automatically tracked by a
 * {@link MethodInvocationTracker}.  This is a "virtual" wrapper; methods called
 * on the wrapped object are delegated to the method on the proxied object.  This
 * means that instanceof as well as casting to one of the proxied interfaces may be
 * performed on the tracked objects.
 */
public class MethodInvocationTrackerProxy implements InvocationHandler
{
  private final Object _objectToProxy;
  private final MethodInvocationTracker _invocationTracker;
  private final Set<String> _methodNames;
  
  /**
   * This methods allows you to create a 'proxy' interface for an object that
   * will automatically intercept each straight method call and register a
   * method invocation to a method invocation tracker.
   * 
   * @param config see {@link Config}
   * @return an proxied version of this
   * @throws ClassNotFoundException thrown when interface can not be found.
   */
  public static Object createProxy(Config config)
      throws ClassNotFoundException
  {
    Object objectToProxy = config.getObjectToProxy();
    List<String> interfaceNames = config.getInterfaces();
    Class[] interfaces;
    // Named interfaces are loaded in list order. Without names, every interface of the object is
    // proxied.
    if (interfaceNames != null)
    {
      interfaces = new Class[interfaceNames.size()];
      int arrayIndex = 0;
      for (String interfaceName : interfaceNames)
      {
        interfaces[arrayIndex++] = ReflectUtils.forName(interfaceName);
      }
    }
    else
    {
      interfaces = Utils.extractAllInterfaces(objectToProxy);
    }
      
    return createProxy(objectToProxy, interfaces, config.getInvocationTracker(), config.getMethodNames());
  }
  
  /**
   * This methods allows you to create a 'proxy' interface for an object that
   * will automatically intercept each straight method call and register a
   * method invocation to a method invocation tracker.<br>
   * 
   * @param objectToProxy to create a proxy for.
   * @param interfaces interfaces supported by 'objectToProxy'.
   * @param invocationTracker interceptor and callback for method invocations.
   * @param methodNames the method names to track.
   * @return an proxied version of this <code>objectToProxy</code>
   */
  public static Object createProxy(Object objectToProxy,
                                   Class[] interfaces,
                                   MethodInvocationTracker invocationTracker,
                                   Set<String> methodNames)
  {
    // With no tracker the original object itself is returned, not a proxy.
    if (invocationTracker == null)
      return objectToProxy;
    else
      return Proxy.newProxyInstance(
        objectToProxy.getClass().getClassLoader(),
        interfaces,
        new MethodInvocationTrackerProxy(objectToProxy, invocationTracker, methodNames));
  }

  /**
   * Constructor for the MethodInvocationTrackerProxy.
   * 
   * @param objectToProxy -
   *          the object to create the proxy for.
   * @param invocationTracker -
   *          the tracker to delegate through to.
   * @param methodNames -
   *          the method names to track, or null to track all methods.
   */
  public MethodInvocationTrackerProxy(Object objectToProxy,
                                      MethodInvocationTracker invocationTracker,
                                      Set<String> methodNames)
  {
    _objectToProxy = objectToProxy;
    _invocationTracker = invocationTracker;
    _methodNames = methodNames;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) 
      throws Throwable
  {
    // A null set tracks every method. Matching is by name only, so all overloads of a listed name
    // are tracked.
    if (_methodNames != null && !_methodNames.contains(method.getName()))
    {
      try
      {
        return method.invoke(_objectToProxy, args);
      }
      catch (InvocationTargetException exc)
      {
        // The target's own exception is rethrown, so callers see what the proxied method threw
        // rather than the reflection wrapper.
        throw exc.getTargetException();
      }
    }
    
    // done stays null if startCall throws. No completion is then ended and the failure is
    // rethrown.
    CallCompletion done = null;
    try
    {
      done = _invocationTracker.startCall();
      Object returnValue = method.invoke(_objectToProxy, args);
      done.endCall();
      return returnValue;
    }
    catch (Throwable t)
    {
      // Failures from the target are unwrapped before being recorded and rethrown. Other
      // throwables, such as reflection errors, are recorded and rethrown unchanged.
      if (t instanceof InvocationTargetException)
      {
        Throwable targetException = ((InvocationTargetException) t).getTargetException();
        if (done != null)
          done.endCallWithError(targetException);
        throw targetException;
      }
      
      if (done != null)
        done.endCallWithError(t);
      throw t;
    }
  }
  
  /**
   * Configurable parameters for the method invocation tracker proxy.
   */
  public static class Config 
  {
    /**
     * A null tracker means no proxy is built. A null interface list means all of the object's
     * interfaces. A null method set means every method is tracked.
     */
    private MethodInvocationTracker _invocationTracker;
    private Set<String> _methodNames;
    private List<String> _interfaces;
    private Object _objectToProxy;

    public Config()
    {
    }

    public MethodInvocationTracker getInvocationTracker()
    {
      return _invocationTracker;
    }

    public void setInvocationTracker(MethodInvocationTracker invocationTracker)
    {
      _invocationTracker = invocationTracker;
    }

    public List<String> getInterfaces()
    {
      return _interfaces;
    }

    public void setInterfaces(List<String> interfaces)
    {
      _interfaces = interfaces;
    }

    public Object getObjectToProxy()
    {
      return ConfigHelper.getRequired(_objectToProxy);
    }

    public void setObjectToProxy(Object objectToProxy)
    {
      _objectToProxy = objectToProxy;
    }

    public Set<String> getMethodNames()
    {
      return _methodNames;
    }

    public void setMethodNames(Set<String> methodNames)
    {
      _methodNames = methodNames;
    }
  }
}
