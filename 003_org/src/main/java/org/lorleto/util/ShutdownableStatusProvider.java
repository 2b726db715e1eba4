package org.lorleto.util;

/**
 * Simple interface for elements which
 * can be queried about their shutdown states.
 */
public interface ShutdownableStatusProvider {
  /**
   * Return the shutdown status.
   */
  ShutdownStatus getShutdownStatus();
}
