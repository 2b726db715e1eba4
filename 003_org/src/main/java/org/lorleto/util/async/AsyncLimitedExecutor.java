package org.lorleto.util.async;

import org.lorleto.log.Log;
import org.lorleto.util.Destroyable;
import org.lorleto.util.JobQueueMonitor;
import org.lorleto.util.thread.Executor;
import org.lorleto.util.thread.ThreadPoolImpl;

/**
 * Runs commands on a thread pool and counts each one as processed or discarded. Once the pool's
 * queue monitor reports its maximum, new commands are only counted as discarded until the monitor
 * reports its minimum again.
 */
public class AsyncLimitedExecutor implements Destroyable, Executor
{
  public final static String   MODULE = AsyncLimitedExecutor.class.getName();
  public static final Log      log    = Log.getLog(MODULE);

  /**
   * Turns the pool's queue monitor callbacks into the suspended flag that execute checks.
   */
  private class Suspender implements JobQueueMonitor
  {
    @Override
    public void maximumReached()
    {
      suspend();
    }

    @Override
    public void minimumReachedAfterMaximum()
    {
      resume();
    }

  }

  private volatile boolean  _suspended   = false;
  private volatile boolean  _destroyed   = false;
  private ThreadPoolImpl    _threadPool;
  private int               _discardedCommandsCount = 0;
  private int               _processedCommandsCount = 0;

  /**
   * 
   * @param nbMaxCommandsBeforeDiscard
   *          max number of commands that can be run before any following
   *          command is discarded
   * @param nbMaxSimultaneousCommands
   *          max number of commands that can be run simultaneously. If this
   *          number is higher than nbMaxCommandsBeforeDiscard, never more than
   *          nbMaxCommandsBeforeDiscard will be run simultaneously.
   */
  public AsyncLimitedExecutor(int nbMaxCommandsBeforeDiscard, int nbMaxSimultaneousCommands)
  {
    _threadPool = new ThreadPoolImpl(nbMaxSimultaneousCommands);
    // The monitor bounds are one apart. With nbMaxCommandsBeforeDiscard = 10, the monitor gets 9
    // and 10.
    _threadPool.setJobQueueMonitor(nbMaxCommandsBeforeDiscard - 1, nbMaxCommandsBeforeDiscard, new Suspender());
  }

  // Implement method of interface Executor

  @Override
  public void execute(Runnable command)
  {
    // After destroy, commands are dropped without being counted as discarded.
    if (_destroyed)
      return;
    // While suspended, the command never runs. Only the discard counter changes.
    if (_suspended)
      discardCommand(command);
    else
      processCommand(command);
  }

  /**
   * Returns the total number of commands that were discarded
   * 
   * @return the total number of discarded commands
   */
  public synchronized int getDiscardedCommandsCount()
  {
    return _discardedCommandsCount;
  }

  /**
   * Returns the total number of commands that were processed
   * 
   * @return the total number of processed commands
   */
  public synchronized int getProcessedCommandsCount()
  {
    return _processedCommandsCount;
  }

  // Implement method of interface Destroyable

  public synchronized void destroy()
  {
    // Set first, so that execute returns early from now on instead of queuing new work.
    _destroyed = true;
    // Delete all waiting commands
    _threadPool.clear();
    // wait for all running commands to finish
    _threadPool.shutdown();
    try
    {
      _threadPool.waitForShutdown();
    }
    catch (InterruptedException e)
    {
      // An interrupt while waiting is rethrown unchecked, and the summary log line is then
      // skipped.
      throw new RuntimeException(e);
    }
    log.info("discarded commands=" + (_discardedCommandsCount) + ", processed commands=" + _processedCommandsCount);
  }

  private void processCommand(Runnable command)
  {
    // The counter changes only after the pool has accepted the command. The lock keeps it
    // consistent with the synchronized getters.
    _threadPool.run(command);
    synchronized (this)
    {
      _processedCommandsCount++;
    }
  }

  /**
   * The command is not kept; only the count records it.
   */
  private synchronized void discardCommand(Runnable command)
  {
    _discardedCommandsCount++;
  }

  private synchronized void suspend()
  {
    _suspended = true;
  }

  private synchronized void resume()
  {
    _suspended = false;
  }

}
