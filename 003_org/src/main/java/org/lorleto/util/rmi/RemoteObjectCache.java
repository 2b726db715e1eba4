package org.lorleto.util.rmi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import org.lorleto.util.reflect.ObjectProxy;

/**
 * this class is a remote object proxy that is robust. in the event an invocation
 * fails it will retry after a certain period of time.
 * this allows an object to go down and restart.
 */
public class RemoteObjectCache implements InvocationHandler, ObjectProxy
{
   /**
    * A RemoteException subclass thrown while a lookup is still held back. invoke catches it ahead
    * of RemoteException, so the pending retry time is not pushed further out.
    */
   public static class NotYetTimeToRetryException extends RemoteException
   {
      public NotYetTimeToRetryException(String url)
      {
         super(url);
      }
   }

  public static final String MODULE = RemoteObjectCache.class.getName();
  /**
   * In milliseconds: after a failure the next lookup waits 30 * 1000 = 30000 ms, i.e. 30 seconds.
   */
  private static final long  DEFAULT_RETRY_INTERVAL = 30 * 1000;

  protected Object         _object;
  /**
   * Zero until the first invalidate, so the very first call always tries a lookup.
   */
  protected long           _retryTime;
  protected long           _retryInterval;
  protected String         _url;

  /**
   * protect by using createRobust
   **/
  protected RemoteObjectCache(String url, long retryms)
  {
    _url = url;
    _retryInterval = retryms;
  }

  public static Object createRobust(Class iface, String url)
  {
    return createRobust(iface, url, DEFAULT_RETRY_INTERVAL);
  }

  public static Object createRobust(Class iface, String url, long retryms)
  {
    return Proxy.newProxyInstance(iface.getClassLoader(),
                                  new Class[] { iface }, 
                                  new RemoteObjectCache(url, retryms));
  }

  @Override
  public Object getProxiedObject()
  {
    return _object;
  }
  
   // ********** Implement InvocationHandler ***************
  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    try
    {
      return method.invoke(getObject(), args);
    }
    catch (NotYetTimeToRetryException e)
    {
      // still waiting for the scheduled retry; keep the current retry time
      throw e;
    }
    catch (RemoteException e)
    {
      // we assume if the RemoteException is not a known exception
      // that is senseable to retry, that it is fatal. we invalidate
      // and will attempt to retry the object at some interval
      invalidate();
      throw e;
    }
    catch (InvocationTargetException e)
    {
       // Only failures that mark the server invalid drop the cached object. Other exceptions leave
       // it in place and are rethrown unwrapped.
       if (RMIUtils.isRemoteServerInvalid(e))
       {
         invalidate();
       }
       throw e.getTargetException();
    }
  }

  
  /**
   * Synchronized with invalidate, so concurrent calls share one looked-up object and see a
   * consistent retry time. Lookup failures surface as RemoteException, which invoke turns into an
   * invalidate.
   */
  protected synchronized Object getObject() throws RemoteException
  {
    if (_object != null)
    {
      return _object;
    }
    
    // try to reestablish connection
    if (System.currentTimeMillis() > _retryTime)
    {
      try
      {
        _object = Naming.lookup(_url);
        return _object;
      }
      catch (NotBoundException e)
      {
        throw new RemoteException("Object can't be bound", e);
      }
      catch (MalformedURLException e)
      {
        throw new RemoteException("Bad URL", e);
      }
    }
    else
    {
      // E.g. after a failure at time t with the default interval, calls before t + 30000 fail here
      // without contacting the registry.
      throw new NotYetTimeToRetryException(_url);
    }
  }

  protected synchronized void invalidate()
  {
    // mark for retry at some point in the future
    _object = null;
    _retryTime = System.currentTimeMillis() + _retryInterval;
  }
}
