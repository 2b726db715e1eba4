package org.lorleto.util;

/**
 * Interface used to handle Shutdownables.
 */
public interface ShutdownableInvoker {
  /**
   * Handle a Shutdownable.
   */
  public void handleShutdownable(Shutdownable shutdownable);
}
