package org.lorleto.util.cache;

/**
 * Contract shared by the self-loading and settable caches. get reports failures only as unchecked
 * exceptions.
 */
public interface Cacheable<T>
{
  /**
   * Gets an cached object (and loads it if cache is empty)
   */
  public T get() throws RuntimeException;

  /**
   * Discard the cached object.
   */
  public void reset();

}
