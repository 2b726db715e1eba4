/*
 * Runs Runnables by handing each one as a job to a JobManager built with nbThreads workers and a
 * RunnableProcessor factory. run() only submits the task and returns. Both runAndWait variants
 * wrap each task so that a shared counter is updated in a finally block, then block the caller on
 * that counter. The constructor installs a listener that logs any job the JobManager reports as
 * aborted. Queue monitoring, shutdown, clearing and the completed-run count are all delegated to
 * the JobManager.
 */
package org.lorleto.util.thread;

import org.lorleto.log.Log;
import org.lorleto.util.ClassJobProcessorFactory;
import org.lorleto.util.Config;
import org.lorleto.util.JobAbortedListener;
import org.lorleto.util.JobManager;
import org.lorleto.util.JobQueueMonitor;
import org.lorleto.util.Shutdownable;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.Utils;
import org.lorleto.util.WaitableCounter;

public class ThreadPoolImpl implements Shutdownable, ThreadPool
{
    private static final Log _log = Log.getLog(ThreadPoolImpl.class.getName());
    private final JobManager _jobMgr;

    public ThreadPoolImpl(int nbThreads)
    {
        this(nbThreads, 0L);
    }

    public ThreadPoolImpl(int nbThreads, long expirationDelay)
    {
        // Rejects zero or negative thread counts before any JobManager is created.
        if (nbThreads < 1)
        {
            throw new IllegalArgumentException("Invalid number of threads (" + nbThreads + "), must be at least 1");
        }
        _jobMgr = new JobManager(new ClassJobProcessorFactory(RunnableProcessor.class), nbThreads, expirationDelay);
        _jobMgr.setJobAbortedListener(new JobAbortedListener()
        {
            public void jobAborted(Object job, Throwable reason)
            {
                _log.error("UNEXPECTED ERROR. LOG BY THREAD POOL. This log should not be used, the job should deal with exceptions it might generate. This is a fallback protection. Error in job: " + job, reason);
            }
        });
    }

    /**
     * Replaces the logging listener that the constructor installs by default.
     */
    public void setRunnableAbortedListener(JobAbortedListener listener)
    {
        _jobMgr.setJobAbortedListener(listener);
    }

    public void setJobQueueMonitor(int target, int minimumPct, int maximumPct, JobQueueMonitor monitor) throws IllegalArgumentException
    {
        _jobMgr.setJobQueueMonitor(target, minimumPct, maximumPct, monitor);
    }

    public void setJobQueueMonitor(int minimum, int maximum, JobQueueMonitor monitor) throws IllegalArgumentException
    {
        _jobMgr.setJobQueueMonitor(minimum, maximum, monitor);
    }

    public void resetJobQueueMonitor()
    {
        _jobMgr.resetJobQueueMonitor();
    }

    /** Executes the runnable when a thread is available */
    public void run(Runnable runnable)
    {
        _jobMgr.processJob(runnable);
    }

    public void runAndWait(Runnable[] runnables) throws InterruptedException
    {
        // The counter starts at the number of tasks. Each wrapper decrements it in finally, so a
        // task that throws still counts as finished and the caller does not wait for it
        // indefinitely.
        final WaitableCounter cnt = new WaitableCounter(runnables.length);
        for (int i = 0; i < runnables.length; i++)
        {
            final Runnable runnable = runnables[i];
            _jobMgr.processJob(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        runnable.run();
                    }
                    finally
                    {
                        cnt.dec();
                    }
                }

                // The wrapper reports the wrapped task's description, so log messages that print
                // the job, such as the aborted-job error, name the real task.
                public String toString()
                {
                    return runnable.toString();
                }
            });
        }
        cnt.waitForCounter();
    }

    /**
     * Tracks how many tasks are still outstanding and which indices have finished. This lets a
     * caller wait for every task while treating only the first numToRunMin as mandatory.
     */
    public static class WaitableCounter2
    {
        private int _counter;
        private final boolean[] _completed;

        public WaitableCounter2(int counter)
        {
            _counter = counter;
            _completed = new boolean[counter];
        }

        public synchronized void completed(int i)
        {
            // Each index must be reported exactly once, because _counter only reaches zero after
            // one call per task.
            _counter--;
            _completed[i] = true;
            notifyAll();
        }

        public synchronized void waitForCounter(int numToRunMin, long timeout) throws InterruptedException, TimeOutException
        {
            long endTime = System.currentTimeMillis() + timeout;
            // While any of the first numToRunMin tasks is unfinished, the wait has no limit. Once
            // they are all done, waits are bounded by endTime, which is measured from the start of
            // this call. Example: with 3 tasks, numToRunMin 1 and a timeout of 1000 ms, if task 0
            // finishes after 1500 ms, the timed wait for tasks 1 and 2 already starts past its
            // deadline.
            while (_counter != 0)
            {
                boolean requiredCompleted = true;
                for (int i = 0; i < numToRunMin; i++)
                {
                    if (!_completed[i])
                    {
                        requiredCompleted = false;
                    }
                }
                if (requiredCompleted)
                {
                    Utils.wait(this, endTime);
                }
                else
                {
                    wait();
                }
            }
        }
    }

    /** Runs all runnables and waits for them to complete */
    public void runAndWait(Runnable[] runnables, int numToRunMin, long timeout) throws InterruptedException, TimeOutException
    {
        // Only an upper bound is checked. The required tasks are always the first numToRunMin
        // entries of the array, by position.
        if (numToRunMin > runnables.length)
        {
            throw new IllegalArgumentException(numToRunMin + " should be no more than the length of the array!");
        }
        final WaitableCounter2 cnt = new WaitableCounter2(runnables.length);
        for (int i = 0; i < runnables.length; i++)
        {
            final Runnable runnable = runnables[i];
            // Copied into a final local so the anonymous wrapper can mark its own slot in the
            // counter.
            final int index = i;
            _jobMgr.processJob(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        runnable.run();
                    }
                    finally
                    {
                        cnt.completed(index);
                    }
                }

                public String toString()
                {
                    return runnable.toString();
                }
            });
        }
        cnt.waitForCounter(numToRunMin, timeout);
    }

    public void shutdown()
    {
        _jobMgr.shutdown();
    }

    public void waitForShutdown() throws InterruptedException, IllegalStateException
    {
        _jobMgr.waitForShutdown();
    }

    public void waitForShutdown(long timeout) throws InterruptedException, IllegalStateException, TimeOutException
    {
        _jobMgr.waitForShutdown(timeout);
    }

    public void clear()
    {
        _jobMgr.clear();
    }

    public int getNbCompletedRuns()
    {
        return _jobMgr.getNbJobsCompleted();
    }

    /**
     * Reads maxThreads and expirationDelay from the config. A maxThreads value below 1 fails in
     * the constructor.
     */
    public static ThreadPoolImpl createThreadPool(Config config)
    {
        return new ThreadPoolImpl(config.getInt("maxThreads"), config.getLong("expirationDelay"));
    }
}
