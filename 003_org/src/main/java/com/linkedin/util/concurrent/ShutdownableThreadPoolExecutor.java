/*
 * Puts a ThreadPoolExecutor behind the Startable and Shutdownable interfaces. start does nothing,
 * and shutdown only stops the pool from accepting new tasks. The two waitForShutdown methods shut
 * the pool down and then block until it terminates. The no-argument form waits up to 20 seconds
 * and does not check whether termination was reached. The timed form clamps its millisecond
 * timeout and throws TimeOutException when the pool is still running at the deadline.
 */
package com.linkedin.util.concurrent;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.lorleto.log.Log;
import org.lorleto.util.Shutdownable;
import org.lorleto.util.Startable;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.config.ConfigHelper;

/**
 * A {@link ShutdownableThreadPoolExecutor} object that can be shutdown. It must be used along with a {@link
 * ThreadPoolExecutor} like:
 * <p/>
 * <pre>
 * ShutdownableThreadPoolExecutor shutdownableThreadPoolExecutor = new ShutdownableThreadPoolExecutor(
 *      new ThreadPoolExecutor(2, 4, 2L, TimeUnit.SECONDS, new LinkedBlockingQueue&lt;Runnable&gt;(4),
 *           new RequestThreadFactory("MyThreadPoolExecutor")));
 * ...
 * shutdownableThreadPoolExecutor.start();
 * ....
 * shutdownableThreadPoolExecutor.shutdown();
 * shutdownableThreadPoolExecutor.waitForShutdown()
 * <p/>
 * or
 * shutdownableThreadPoolExecutor.waitForShutdown(milliSecs)
 * </pre>
 */
public class ShutdownableThreadPoolExecutor implements Startable, Shutdownable
{
  private static final String MODULE = ShutdownableThreadPoolExecutor.class.getName();
  private static final Log log = Log.getLog(MODULE);

  /**
   * Wait used by waitForShutdown(); the unit is seconds.
   */
  public static final long WAIT_FOR_SHUTDOWN_DEFAULT_IN_SECS = 20;
  /**
   * Upper bound, in milliseconds, for waitForShutdown(long); out-of-range timeouts are replaced by
   * it.
   */
  public static final long WAIT_FOR_SHUTDOWN_MAX_IN_MILLIS = 60000;

  private final ThreadPoolExecutor _poolExecutor;

  public ShutdownableThreadPoolExecutor(ThreadPoolExecutor poolExecutor)
  {
    _poolExecutor = poolExecutor;
  }

  public ShutdownableThreadPoolExecutor(Config config)
  {
    this(config.getPoolExecutor());
  }

  public ThreadPoolExecutor getPoolExecutor()
  {
    return _poolExecutor;
  }

  /**
   * Empty: the wrapped executor needs no start step.
   */
  public void start() throws Exception
  {
  }

  public void shutdown()
  {
    if (log.isInfoEnabled())
    {
      log.info(MODULE + ".shutdown: shutting down ...");
    }
    _poolExecutor.shutdown();
  }

  public void waitForShutdown() throws InterruptedException, IllegalStateException
  {
    // Shutting down first is what lets awaitTermination finish early. Without it, a pool with idle
    // core threads would not terminate and the wait would always run to its limit.
    _poolExecutor.shutdown();
    // The boolean result is ignored, so this method returns after at most 20 seconds and logs
    // completion even if tasks are still running.
    _poolExecutor.awaitTermination(WAIT_FOR_SHUTDOWN_DEFAULT_IN_SECS, TimeUnit.SECONDS);

    if (log.isInfoEnabled())
    {
      log.info(MODULE + ".shutdown: shutdown complete.");
    }
  }

  public void waitForShutdown(long timeout) throws InterruptedException, IllegalStateException, TimeOutException
  {
    _poolExecutor.shutdown();
    // A negative or oversized timeout becomes 60000 ms: -1 waits up to 60 s, 5000 stays 5000, and
    // 0 stays 0, which checks termination without waiting.
    if (timeout < 0 || timeout > WAIT_FOR_SHUTDOWN_MAX_IN_MILLIS)
    {
      timeout = WAIT_FOR_SHUTDOWN_MAX_IN_MILLIS;
    }
    boolean result = _poolExecutor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
    // False means the timeout elapsed with tasks still running.
    if (!result)
    {
      throw new TimeOutException();
    }

    if (log.isInfoEnabled())
    {
      log.info(MODULE + ".shutdown: shutdown complete.");
    }
  }


  public static class Config
  {
    private ThreadPoolExecutor _poolExecutor;

    public ThreadPoolExecutor getPoolExecutor()
    {
      return ConfigHelper.getRequired(_poolExecutor);
    }

    public void setPoolExecutor(ThreadPoolExecutor poolExecutor)
    {
      _poolExecutor = poolExecutor;
    }
  }
}
