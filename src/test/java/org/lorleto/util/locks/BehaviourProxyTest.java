/*
 * Wraps a small counter in the library's dynamic proxies and checks the behaviour each one adds
 * around the same object. The proxies covered are read/write locking, double buffering, retry on
 * RemoteException, mirroring calls to a tested copy, a concurrent-access limit with timeout and
 * cancellable calls. CounterImpl's failure queue and latches let a test script errors or hold a
 * call inside get while another thread acts. Several checks take the proxy's invocation handler to
 * reach the object it wraps.
 */
package org.lorleto.util.locks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.linkedin.util.reflect.CancellableMethodProxy;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.async.AsyncObjectTester;
import org.lorleto.util.clock.Timespan;
import org.lorleto.util.concurrent.ConcurrentAccessLimitProxy;
import org.lorleto.util.reflect.ExceptionHandler;
import org.lorleto.util.reflect.ObjectProxy;
import org.lorleto.util.reflect.ObjectProxyInvocationHandler;
import org.lorleto.util.rmi.RetryProxy;

public class BehaviourProxyTest
{
  public interface Counter
  {
    /**
     * The annotations mark get as a read and add as a write for the read/write proxies.
     */
    @ReadAccess int get() throws RemoteException;
    @WriteAccess void add(int n) throws RemoteException;
  }

  public interface Sized
  {
    int size();
  }

  /**
   * The annotation on the interface applies to size, which is redeclared here even though Sized
   * declares it without one.
   */
  @ReadAccess
  public interface ReadSized extends Sized
  {
    int size();
  }

  public static class CounterImpl implements Counter, Cloneable
  {
    /**
     * The counter value, also read directly by the tests to see what reached the object.
     */
    int n;
    /**
     * Scripted outcomes for get, consumed from the front: 0 raises RemoteException and any other
     * value raises IllegalStateException.
     */
    final List<Integer> failures = new ArrayList<Integer>();
    /**
     * When set, get signals inside and then blocks until leave is counted down, so a call can be
     * held in progress.
     */
    CountDownLatch inside;
    CountDownLatch leave;

    public int get() throws RemoteException
    {
      if (!failures.isEmpty()) {
        if (failures.remove(0) == 0) throw new RemoteException("down");
        throw new IllegalStateException("bug");
      }
      if (inside != null) {
        inside.countDown();
        try { leave.await(); } catch (InterruptedException e) { }
      }
      return n;
    }

    public void add(int d) { n += d; }

    /**
     * Copies only the count, so a clone has an empty failure list and no latches.
     */
    public CounterImpl clone() { CounterImpl c = new CounterImpl(); c.n = n; return c; }
  }

  @Test
  public void proxiesAddTheirBehaviourAroundTheObject() throws Exception
  {
    CounterImpl impl = new CounterImpl();
    Counter rw = (Counter) RWSafeProxy.createRWSafeProxy(impl, Counter.class);
    rw.add(2);
    assertEquals(2, rw.get());
    // The handler exposes the wrapped object itself, not a copy.
    assertSame(impl, ((ObjectProxy) Proxy.getInvocationHandler(rw)).getProxiedObject());

    // writes go to both copies, reads to the current one
    Counter db = (Counter) DoubleBufferRWSafeProxy.createRWSafeProxy(impl, new Class[] { Counter.class });
    db.add(3);
    Object read = ((ObjectProxy) Proxy.getInvocationHandler(db)).getProxiedObject();
    // Reads are served from a different object than the original.
    assertNotSame(impl, read);
    assertEquals(5, db.get());
    // The original also received the write, so both copies hold 5.
    assertEquals(5, impl.n);

    // two failures to reach the server are retried, a plain bug is not
    impl.failures.add(0);
    impl.failures.add(0);
    // Allows 2 retries, so the two queued RemoteExceptions are absorbed and the third attempt
    // returns 5.
    Counter retry = (Counter) RetryProxy.createRetryProxy(2, new Class[] { Counter.class }, impl);
    assertEquals(5, retry.get());
    impl.failures.add(0);
    // One RemoteException is retried, then the IllegalStateException passes straight to the
    // caller.
    impl.failures.add(1);
    try {
      retry.get();
      fail();
    } catch (IllegalStateException e) {
      // An empty queue shows that both scripted failures were consumed, so the retry really
      // happened before the bug surfaced.
      assertEquals(List.of(), impl.failures);
    }

    // the tested object gets every call through the executor
    CounterImpl tested = new CounterImpl();
    // Runnable::run executes the mirrored call on the calling thread, so tested is up to date when
    // the asserts run. The primary impl goes from 5 to 6 while tested goes from 0 to 1.
    Counter both = (Counter) AsyncObjectTester.createProxy(Counter.class, impl, tested, Runnable::run);
    both.add(1);
    assertEquals(6, both.get());
    assertEquals(1, tested.n);

    Counter plain = ObjectProxyInvocationHandler.createProxy(Counter.class, (Counter) impl);
    assertEquals(6, plain.get());
    assertSame(impl, ((ObjectProxy) Proxy.getInvocationHandler(plain)).getProxiedObject());
  }

  @Test
  public void concurrentAccessLimitHandsTheTimeoutToTheHandler() throws Exception
  {
    final CounterImpl impl = new CounterImpl();
    impl.inside = new CountDownLatch(1);
    impl.leave = new CountDownLatch(1);
    ExceptionHandler handler = new ExceptionHandler() {
      public void checkInterfaces(Class... ifaces) { }
      public Throwable handleException(Object proxy, Method method, Object[] args, Throwable thrown) {
        return new IllegalStateException("busy: " + thrown.getClass().getSimpleName());
      }
    };
    // One caller at a time with a 50 ms wait, and timeouts go to the handler, which turns them
    // into IllegalStateException.
    final Counter limited = ConcurrentAccessLimitProxy.createProxy(Counter.class, impl, 1, Timespan.parse("50ms"),
                                                                   handler, false, true);
    Thread holder = new Thread(() -> { try { limited.get(); } catch (RemoteException e) { } });
    holder.start();
    // Waits until the holder thread is inside get and owns the only slot.
    impl.inside.await();
    try {
      // This write waits 50 ms for the slot and then fails through the handler.
      limited.add(1);
      fail();
    } catch (IllegalStateException e) {
      assertEquals("busy: TimeoutException", e.getMessage());
    }
    impl.leave.countDown();
    holder.join();
    limited.add(1);
    // Only the add after the release reached the counter, so the timed-out call never ran.
    assertEquals(1, impl.n);
  }

  @Test
  public void anErrorFromACancellableTargetReachesTheCaller()
  {
    // The target throws an Error, which must reach the caller unchanged and not wrapped.
    Runnable failing = CancellableMethodProxy.createProxy(new Runnable()
    {
      public void run()
      {
        throw new AssertionError("broken");
      }
    }, Runnable.class, Timespan.parse("5s"));
    try
    {
      failing.run();
      fail();
    }
    catch (AssertionError expected)
    {
      assertEquals("broken", expected.getMessage());
    }
  }

  @Test
  @SuppressWarnings("unchecked")
  public void aCancellableProxyWithoutATimeoutWaitsForTheResult() throws Exception
  {
    Callable<String> answer = CancellableMethodProxy.createProxy(new Callable<String>()
    {
      public String call()
      {
        return "done";
      }
    }, Callable.class, null);
    assertEquals("done", answer.call());
    // A handler that never proxied anything can be shut down and waited on without blocking.
    CancellableMethodProxy unbound = new CancellableMethodProxy();
    unbound.shutdown();
    unbound.waitForShutdown();
  }

  @Test
  public void aMethodRedeclaredInAReadInterfaceIsMappedDespiteTheWriteDefault()
  {
    // Mapping size must not fail even though it is inherited from an unannotated interface.
    ReadSized sized = (ReadSized) RWSafeProxy.createRWSafeProxy(new ReadSized()
    {
      public int size()
      {
        return 3;
      }
    }, ReadSized.class);
    assertEquals(3, sized.size());
  }

  @Test
  public void aCancellableProxyStillBusyAtTheEndOfTheShutdownWaitTimesOut() throws Exception
  {
    final CountDownLatch inside = new CountDownLatch(1);
    final CountDownLatch leave = new CountDownLatch(1);
    Runnable slow = CancellableMethodProxy.createProxy(new Runnable()
    {
      public void run()
      {
        inside.countDown();
        try { leave.await(); } catch (InterruptedException e) { }
      }
    }, Runnable.class, Timespan.parse("5s"));
    Thread caller = new Thread(slow);
    caller.start();
    inside.await();
    CancellableMethodProxy handler = (CancellableMethodProxy) Proxy.getInvocationHandler(slow);
    // Shutdown is requested while a call is still blocked inside the target.
    handler.shutdown();
    try {
      // The call is still in progress, so a 50 ms wait raises TimeOutException.
      handler.waitForShutdown(50);
      fail();
    } catch (TimeOutException expected) {
    }
    leave.countDown();
    caller.join();
    // Once the call has finished, waiting for shutdown returns.
    handler.waitForShutdown(5000);
  }
}
