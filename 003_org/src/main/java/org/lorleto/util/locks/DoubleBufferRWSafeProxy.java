/*
 * Keeps two copies of one object so that reads never wait for writes. Reads run on the current
 * read copy and are counted by that copy's counter. Each write runs under a write lock: it first
 * updates the copy readers cannot see, then swaps the two copies and their counters under this
 * object's monitor. It then waits until the former read copy has no readers and applies the same
 * call to it, so both copies end up matching. The static factories wrap an instance in a
 * java.lang.reflect.Proxy with this object as its handler.
 */
package org.lorleto.util.locks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;
import org.lorleto.util.WaitableCounter;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.reflect.ObjectProxy;
import org.lorleto.util.reflect.ReflectUtils;

public class DoubleBufferRWSafeProxy extends AbstractRWSafeProxy implements ObjectProxy {
  public static final String MODULE = DoubleBufferRWSafeProxy.class.getName();
  public static final Log log = Log.getLog(MODULE);

  /**
   * The read copy and its reader counter are always swapped together with the write pair, under
   * this object's monitor.
   */
  private Object _objectR;
  private WaitableCounter _counterR = new WaitableCounter();

  private Object _objectW;
  private WaitableCounter _counterW = new WaitableCounter();

  /**
   * Serializes writers so only one update-swap-update cycle runs at a time. It is separate from
   * this object's monitor, so readers are not blocked while a write method runs on the hidden
   * copy.
   */
  private final Object _writeLock = new Object();

  protected DoubleBufferRWSafeProxy(Class[] readWriteIFaces, Object objectR, Object objectW) {
    super(readWriteIFaces);
    _objectR = objectR;
    _objectW = objectW;
    checkInterfacesImplemented();
    log.info("Constructing external double buffered proxy: " + getClass().getName() +
        ", _objectR: " + _objectR.getClass().getName() +
        ", _objectW: " + _objectW.getClass().getName());
  }

  @Override
  public Object getProxiedObject() {
    // Returns whichever copy is the read copy now; a completed write swaps it for the other one.
    return _objectR;
  }

  @Override
  protected Object invokeRead(Method method, Object[] objects) throws Throwable {
    Object object;
    WaitableCounter counter;
    // The copy is taken and its counter incremented in one step under the monitor. A writer
    // swapping afterwards then waits on a counter that already includes this reader.
    synchronized (this) {
      object = _objectR;
      counter = _counterR;
      counter.inc();
    }
    try {
      return method.invoke(object, objects);
    } catch (InvocationTargetException e) {
      // Unwraps the reflection wrapper so the caller sees the method's own exception.
      throw e.getTargetException();
    }
    finally {
      // Runs on every exit path, so a throwing read still releases the writer waiting on this
      // counter.
      counter.dec();
    }
  }

  @Override
  protected Object invokeWrite(Method method, Object[] objects) throws Throwable {
    synchronized (_writeLock) {
      Object res;
      // apply the write to the copy not visible to readers
      try {
        // If this first call throws, no swap happens and readers keep the unchanged copy.
        res = method.invoke(_objectW, objects);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // make the updated copy the read copy
      synchronized (this) {
        Object tmp = _objectR;
        _objectR = _objectW;
        _objectW = tmp;

        // The counter moves with its copy, so after the swap _counterW counts readers of the
        // former read copy.
        WaitableCounter wcTmp = _counterR;
        _counterR = _counterW;
        _counterW = wcTmp;
      }
      // wait for readers still using the former read copy, then update it as well
      boolean interrupted = false;
      while (true) {
        try {
          // Interrupts do not end the wait, because the second call must not run while readers
          // still use this copy. The interrupt status is restored after that call.
          _counterW.waitForCounter();
        } catch (InterruptedException e) {
          interrupted = true;
          continue;
        }
        try {
          res = method.invoke(_objectW, objects);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        } finally {
          if (interrupted)
            Thread.currentThread().interrupt();
        }
        // The value returned comes from the second call, on the former read copy.
        return res;
      }
    }
  }

  /**
   * Both copies must implement every interface, because the proxy may send any call to either one
   * after a swap.
   */
  private void checkInterfacesImplemented() {
    for (Class iFace : getReadWriteIFaces()) {
      if (!iFace.isInstance(_objectR)) {
        throw new IllegalArgumentException("Class " + _objectR.getClass().getName() +
            " does not implement " + iFace);
      }
      if (!iFace.isInstance(_objectW)) {
        throw new IllegalArgumentException("Class " + _objectW.getClass().getName() +
            " does not implement " + iFace);
      }
    }
  }

  public static Object createRWSafeProxy(Object object, Class[] readWriteInterfaces) throws CloneNotSupportedException {
    // The second copy is whatever ReflectUtils.clone returns for the given object.
    return createRWSafeProxy(object, ReflectUtils.clone(object), readWriteInterfaces);
  }

  public static <T> T createRWSafeProxy(Object objectR, Object objectW, Class<T> readWriteInterface) {
    return (T) createRWSafeProxy(objectR, objectW, new Class[]{readWriteInterface});
  }

  public static Object createRWSafeProxy(Object objectR, Object objectW, Class[] readWriteInterfaces) {
    // Uses an identity check: with one instance, the write copy would be the object readers are
    // still using.
    if (objectR == objectW) {
      throw new IllegalArgumentException("object1 and object2 should be different");
    }
    if (readWriteInterfaces == null) {
      // A null list falls back to the interfaces Utils.extractAllInterfaces returns for objectR.
      readWriteInterfaces = Utils.extractAllInterfaces(objectR);
    }
    DoubleBufferRWSafeProxy rwProxy = new DoubleBufferRWSafeProxy(readWriteInterfaces, objectR, objectW);
    // The proxy class is defined in objectR's class loader and implements the interfaces checked
    // against both copies.
    return Proxy.newProxyInstance(objectR.getClass().getClassLoader(),
        readWriteInterfaces, rwProxy);
  }

  public static class Config extends AbstractRWSafeProxy.Config {
    private Object _objectToProxy1;
    private Object _objectToProxy2;

    public Object getObjectToProxy1() {
      return ConfigHelper.getRequired(_objectToProxy1);
    }

    public void setObjectToProxy1(Object objectToProxy1) {
      _objectToProxy1 = objectToProxy1;
    }

    public Object getObjectToProxy2() {
      return ConfigHelper.getRequired(_objectToProxy2);
    }

    public void setObjectToProxy2(Object objectToProxy2) {
      _objectToProxy2 = objectToProxy2;
    }
  }

  public static Object createRWSafeProxy(Config config) {
    // The first configured object becomes the read copy and the second becomes the write copy.
    return createRWSafeProxy(config.getObjectToProxy1(), config.getObjectToProxy2(), config.getReadWriteInterfaces());
  }
}
