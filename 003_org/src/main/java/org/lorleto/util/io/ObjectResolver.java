package org.lorleto.util.io;

import java.io.IOException;

/**
 * Replaces an object read from or written to a stream by another one (or itself).
 */
public interface ObjectResolver {

  public Object resolveObject(Object obj) throws IOException;
}
