/*
 * Declares one save-to-cache operation, which may fail with an IOException.
 */
package org.lorleto.util.cache;

import java.io.IOException;

public interface CacheStorage
{
  public final static String MODULE = CacheStorage.class.getName();

  public void saveToCache() throws IOException;

}
