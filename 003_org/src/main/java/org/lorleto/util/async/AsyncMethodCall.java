package org.lorleto.util.async;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class wraps the invocation of a method of an object into a runnable
 * work, so that the method can be invoked asynchronously by an executor.
 */
public class AsyncMethodCall implements Runnable
{

  private final Object _target;
  private final Method _method;
  private final Object[] _arguments;
  /**
   * Written only by invoke. It stays null before invoke, for void methods, and when the call
   * failed.
   */
  private Object _result;
  private Throwable _throwable;

  /**
   * Constructor
   * 
   * @param target
   *          The object for which the 'method' method will be invoked
   * @param method
   *          The method to be called asynchronously
   * @param arguments
   *          Arguments of the method call
   */
  public AsyncMethodCall(Object target, Method method, Object[] arguments)
  {
    _target = target;
    _method = method;
    _arguments = arguments;
  }

  /**
   * Invokes the underlying method at will
   */
  public void invoke()
  {
    try
    {
      // Method.invoke accepts a null target only for static methods.
      _result = _method.invoke(_target, _arguments);
    }
    catch (InvocationTargetException e)
    {
      // Unwrapped, so getThrowable reports the method's own exception rather than the reflection
      // wrapper.
      _throwable = e.getTargetException();
    }
    catch (Throwable th)
    {
      // Access and argument errors are recorded here too, so run never throws into the executor.
      _throwable = th;
    }
  }

  /**
   * Returns the object that is the result of the method call. null is returned
   * either is the method hasn't been invoked yet or if it is declared as
   * returning void or if an exception was thrown. If the result is null, you
   * should check with getThrowable() to make sure an exception hasn't been
   * thrown.
   * 
   * @return the object returned by the method call
   */
  public Object getResult()
  {
    return _result;
  }

  /**
   * Returns the throwable object associated with the underlying method call. If
   * the result is null, you should check that this throwable object is also
   * null to make sure an exception hasn't been thrown.
   * 
   * @return the Throwable object associated with the underlying method call.
   */
  public Throwable getThrowable()
  {
    return _throwable;
  }

  // Implement method of interface Runnable

  @Override
  public void run()
  {
    // Lets an executor perform the call.
    invoke();
  }

}
