package org.lorleto.util;

/**
 * Shutdown status for shutdownables or
 * objects that provide shutdownables.
 */
public enum ShutdownStatus {
  /**
   * Declared in lifecycle order, so ordinal() and compareTo follow that order.
   */
  notShutdown,
  shutdownInProgress,
  shutdown
}
