/*
 * Runs each task on its own newly started thread, from the stored factory for instance calls or a
 * plain thread for the static callable form.
 */
package org.lorleto.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * {@link java.util.concurrent.Executor} that starts a new thread for each task.
 *
 */
public class ThreadPerTaskExecutor implements Executor {
    /**
     * Makes every thread for the instance execute.
     */
    private final ThreadFactory _threadFactory;

    public ThreadPerTaskExecutor() {
        this(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                return new Thread(r);
            }
        });
    }
    
    public ThreadPerTaskExecutor(ThreadFactory threadFactory) {
        _threadFactory = threadFactory;
    }

    public void execute(Runnable task) {
        Thread thread = _threadFactory.newThread(task);
        // Returns at once; the task runs concurrently.
        thread.start();
    }

    public static <V> Future<V> execute(Callable<V> callable) {
        // The future carries the callable's result or exception back to the caller.
        FutureTask<V> futureTask = new FutureTask<V>(callable);
        new Thread(futureTask).start();
        return futureTask;
    }
}
