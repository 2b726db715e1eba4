package org.lorleto.util.cache;

/**
 * Provides an object cache; it works basically as a wrapper around an object where where the stored
 * object can be set at will.
 * 
 */
public class MutableCachedObject<T> implements Cacheable<T>
{
  private T _cachedObject;
  /**
   * A separate flag, so a null that was set is a valid value, distinct from nothing set.
   */
  private boolean _isValid = false;

  public MutableCachedObject()
  {
  }

  /**
   * Passing null still makes the cache valid.
   */
  public MutableCachedObject(T cachedObject)
  {
    set(cachedObject);
  }

  // Implements interface Cacheable method

  public T get() throws RuntimeException
  {
    // Throws before any set and after reset, rather than returning null.
    if (!_isValid)
      throw new IllegalStateException("The cached object has not been set");
    return _cachedObject;
  }

  /**
   * Sets the cached object to cachedObject that can be null.
   * 
   * @param cachedObject
   */
  public void set(T cachedObject)
  {
    _cachedObject = cachedObject;
    _isValid = true;
  }

  public void reset()
  {
    _cachedObject = null;
    _isValid = false;
  }

  public boolean getIsValid()
  {
    return _isValid;
  }

}
