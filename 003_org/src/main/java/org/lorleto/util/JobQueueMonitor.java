/*
 * Callbacks that JobQueueMonitoring raises when queue size crosses its bounds.
 */
package org.lorleto.util;

public interface JobQueueMonitor
{
  public void maximumReached();
  public void minimumReachedAfterMaximum();
}
