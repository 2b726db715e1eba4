package org.lorleto.util.cache;

/**
 * Knows how to load a particular object.
 * 
 */
public interface CachedObjectLoader<T>
{

  /**
   * CachedObject passes exceptions on unchanged, and SelfManagedCachedObject wraps them. A null
   * result is cached like any other value.
   */
  public T loadObject() throws Exception;
}
