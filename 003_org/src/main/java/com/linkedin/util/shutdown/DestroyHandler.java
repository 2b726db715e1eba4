/*
 * Serializable destroyed flag that is false until destroy() sets it, with no way to clear it;
 * DestroyHandlerProxy reads it before forwarding each call.
 */
package com.linkedin.util.shutdown;

import java.io.Serializable;

import org.lorleto.util.Destroyable;

public class DestroyHandler implements Serializable, Destroyable
{
  /**
   * The name of this module (logging, instrumentation, etc)
   */
  public static final String MODULE = DestroyHandler.class.getName();

  private boolean _destroyed = false;

  public void destroy()
  {
    _destroyed = true;
  }

  public boolean isDestroyed()
  {
    return _destroyed;
  }
}
