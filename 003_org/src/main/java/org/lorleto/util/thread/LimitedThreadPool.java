/*
 * Wraps a ThreadPoolImpl and holds back new submissions while its job queue is too full. This
 * object is registered as the pool's queue monitor. maximumReached() sets the shared _suspend flag
 * and minimumReachedAfterMaximum() clears it, both under this object's lock. Callers of run() wait
 * on that same lock while the flag is set, and are woken by notifyAll() when the queue has
 * drained. Shutdown calls pass straight through to the inner pool.
 */
package org.lorleto.util.thread;

import org.lorleto.log.Log;
import org.lorleto.util.JobQueueMonitor;
import org.lorleto.util.Shutdownable;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.Utils;

public class LimitedThreadPool implements JobQueueMonitor, Shutdownable
{
    public static final String MODULE = LimitedThreadPool.class.getName();
    public static final Log log = Log.getLog(MODULE);

    private final ThreadPoolImpl _threadPool;
    private boolean _suspend = false;

    public LimitedThreadPool(int nbThreads, long expirationDelay, int limit)
    {
        _threadPool = new ThreadPoolImpl(nbThreads, expirationDelay);
        // The limit is the target queue size, and 50 and 100 are given for the minimum and maximum
        // parameters. Submissions are therefore suspended at the full limit and resumed at half of
        // it.
        _threadPool.setJobQueueMonitor(limit, 50, 100, this);
    }

    public synchronized void run(Runnable runnable) throws InterruptedException
    {
        while (_suspend)
        {
            wait();
        }
        _threadPool.run(runnable);
    }

    public synchronized void run(Runnable runnable, long timeout) throws InterruptedException, TimeOutException
    {
        // The deadline is fixed once before the loop, so repeated wakeups do not extend the total
        // time spent waiting.
        long endTime = System.currentTimeMillis() + timeout;
        while (_suspend)
        {
            Utils.wait(this, endTime);
        }
        _threadPool.run(runnable);
    }

    public synchronized void maximumReached()
    {
        log.warn("maximum reached, suspending the pool");
        _suspend = true;
    }

    public synchronized void minimumReachedAfterMaximum()
    {
        log.warn("minimum reached after maximum, removing suspend");
        _suspend = false;
        notifyAll();
    }

    public void shutdown()
    {
        _threadPool.shutdown();
    }

    public void waitForShutdown() throws InterruptedException, IllegalStateException
    {
        _threadPool.waitForShutdown();
    }

    public void waitForShutdown(long timeout) throws InterruptedException, IllegalStateException, TimeOutException
    {
        _threadPool.waitForShutdown(timeout);
    }
}
