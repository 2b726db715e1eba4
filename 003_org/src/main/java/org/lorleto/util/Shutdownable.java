package org.lorleto.util;

/**
 * Two-step protocol: shutdown only sets the state, and waitForShutdown blocks until outstanding
 * work ends. In JobQueue that is the queue draining; in ObjectPool2 it is every handed-out object
 * returning.
 */
public interface Shutdownable extends
    Terminable {
  /**
   * Request shutdown to this thread.
   * This will set its state to shutdown requested - notifying
   * the thread should then be done by the calling thread.
   */
  @Deprecated
  public void shutdown();

  /**
   * Waits until object has been shutdown.
   * Throws IllegalStateException if shutdown was not requested first.
   * Returns immediately if shutdown was requested and the object has
   * already been terminated.
   */
  @Deprecated
  public void waitForShutdown() throws InterruptedException,
      IllegalStateException;

  /**
   * Waits until object has been shutdown.
   * Throws IllegalStateException if shutdown was not requested first.
   * Returns immediately if shutdown was requested and the object has
   * already been terminated.
   * Throws TimeOutException if timeout is reached before shutdown completes.
   */
  @Deprecated
  public void waitForShutdown(long timeout) throws InterruptedException,
      IllegalStateException,
      TimeOutException;
}
