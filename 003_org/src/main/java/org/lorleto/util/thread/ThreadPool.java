package org.lorleto.util.thread;

import org.lorleto.util.TimeOutException;

/**
 * In ThreadPoolImpl, numToRunMin means the first entries of the array, not whichever finish first.
 */
public interface ThreadPool
{
    /** Executes the runnable when a thread is available */
    void run(Runnable runnable);

    /** Runs all runnables and waits for them to complete */
    void runAndWait(Runnable[] runnables) throws InterruptedException;

    /** Runs all runnables and waits for at least this number of runnables to complete */
    void runAndWait(Runnable[] runnables, int numToRunMin, long timeout) throws InterruptedException, TimeOutException;
}
