package com.linkedin.util.factory.lifecycle;

/**
 * Implemented by objects that must react when they are being shut down.
 */
public interface ShutdownAware
{
  /**
   * notifyShutdown is called when the object is being shutdown
   */
  void notifyShutdown();
}
