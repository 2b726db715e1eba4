package com.linkedin.util.factory.lifecycle;

/**
 * Implemented by objects that must react right after being started up.
 */
public interface StartupAware
{
  /**
   * notifyStartup is called when the object has just been started up
   */
  void notifyStartup();
}
