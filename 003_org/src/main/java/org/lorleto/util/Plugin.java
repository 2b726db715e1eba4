package org.lorleto.util;

/**
 * Configured through init with a Config. Any exception type may come out of init.
 */
public interface Plugin
extends Destroyable
{
  /**
   * Init plugin with specified set of parameters.
   * Exception could really be anything. Caller should handle exception so that it can fallback on
   * a dummy implementation or fail on a non-critical path.
   */
  public void init(Config params) throws Exception;
}
