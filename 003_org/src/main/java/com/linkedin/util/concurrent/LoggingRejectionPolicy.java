package com.linkedin.util.concurrent;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.lorleto.log.Log;

/**
 * By default <code>ThreadPoolExecutor</code> throws <code>RejectedExecutionException</code> when one tries to submit
 * a job to the {@link ThreadPoolExecutor} that it is unable to handle.  To instead have the job dropped and to get
 * bubbled up as a loggable message this class should be used as the RejectionExecutionHandler.
 *
 * @see java.util.concurrent.ThreadPoolExecutor#ThreadPoolExecutor(int, int, long, java.util.concurrent.TimeUnit,
 * java.util.concurrent.BlockingQueue, java.util.concurrent.ThreadFactory, java.util.concurrent.RejectedExecutionHandler)
 */
public class LoggingRejectionPolicy implements RejectedExecutionHandler
{
  private static final Log LOG = Log.getLog(LoggingRejectionPolicy.class.getName());

  /**
   * The task is dropped without an exception to the submitter. A Future from submit() for that
   * task never completes unless cancelled.
   */
  public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor)
  {
    // Queue size is read at the moment of rejection.
    LOG.error("Dropping task due to ThreadPoolExecutor overload (" + threadPoolExecutor.getQueue().size() + " queued jobs): " + runnable);
  }
}
