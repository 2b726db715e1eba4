package org.lorleto.util;

/**
 * Called with the queue's lock held, after each put, take and clear.
 */
public interface JobQueueListener
{
  /**
   * Listener is notified of any change in the size of the JobQueue.
   */
  public void sizeChanged(int newSize);
}
