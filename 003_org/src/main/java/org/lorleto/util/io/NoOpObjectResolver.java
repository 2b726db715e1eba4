package org.lorleto.util.io;

import java.io.IOException;

/**
 * Does absolutely nothing :). The object is returned unchanged.
 *
 */
public class NoOpObjectResolver implements ObjectResolver {

  /**
   * Returns the argument itself, so null comes back as null.
   */
  public Object resolveObject(Object obj) throws IOException {
    return obj;
  }
}
