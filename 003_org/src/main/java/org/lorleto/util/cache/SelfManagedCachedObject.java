package org.lorleto.util.cache;

import org.lorleto.util.clock.ClockSingleton;

/**
 * Provides an object cache that is able to load the object by itself.
 * 
 */
public class SelfManagedCachedObject<T> implements Cacheable<T>
{
  private T _cachedObject;

  /**
   * _loaded is used because the cached object could be null even though it has
   * been loaded
   */
  private boolean _loaded;
  /**
   * _changed is used to signal listeners that the object has been reloaded.
   */
  private boolean _changed;
  private CachedObjectLoader<T> _loader;

  private boolean _timeoutEnabled;
  private int _numGets;
  private int _timeoutNumGets;
  private long _timeoutEnd;

  private SelfManagedCachedObject()
  {
  }

  public SelfManagedCachedObject(CachedObjectLoader<T> loader)
  {
    _loader = loader;
  }

  // Implements interface Cacheable

  public T get() throws RuntimeException
  {
    if (_timeoutEnabled)
    {
      _numGets++;
      // A loader failure escapes as RuntimeException and leaves the cached value as it was, but
      // _numGets has already been counted.
      T freshObject = loadObject();
      // Change detection relies on equals. A switch between null and non-null also counts as a
      // change.
      if (freshObject == null && _cachedObject != null || freshObject != null && !freshObject.equals(_cachedObject))
      {
        // reset closes the timeout window, so later gets stop consulting the loader.
        reset();
        _cachedObject = freshObject;
        _loaded = true;
        _changed = true;
      }
      else
      {
        // -1 disables a limit. With setCacheTimeout(3, -1), checking ends on the third unchanged
        // get.
        boolean numGetsExceeded = _timeoutNumGets != -1 && _numGets >= _timeoutNumGets;
        boolean timeoutMillisExceeded = _timeoutEnd != -1 && ClockSingleton.currentTimeMillis() > _timeoutEnd;
        if (numGetsExceeded || timeoutMillisExceeded)
        {
          _timeoutEnabled = false;
        }
      }
    }
    // _loaded keeps a loaded null from triggering a second load.
    if (!_loaded && _cachedObject == null)
    {
      _cachedObject = loadObject();
      _loaded = true;
      _changed = true;
    }
    return _cachedObject;
  }

  /**
   * Gets an object from the loader
   * 
   * @return an object from the loader
   */
  private T loadObject() throws RuntimeException
  {
    T res;
    try
    {
      res = _loader.loadObject();
    }
    catch (Exception e)
    {
      // Wrapped so that get keeps the unchecked signature of Cacheable.
      throw new RuntimeException(e);
    }
    return res;
  }

  /**
   * Reloads the object.
   */
  public T reload() throws Exception
  {
    reset();
    return get();
  }

  public boolean isChanged()
  {
    boolean changed = _changed;
    // Reading clears the flag, so each reload is reported once.
    _changed = false;
    return changed;
  }

  public void reset()
  {
    _cachedObject = null;
    _loaded = false;
    _timeoutEnabled = false;
    _numGets = 0;
    _timeoutNumGets = 0;
    _timeoutEnd = 0;
  }

  public void setCacheTimeout(int numGets, long millis)
  {
    if (numGets == -1 && millis == -1)
    {
      throw new IllegalArgumentException("numGets and millis parameters cannot both be -1");
    }
    _timeoutEnabled = true;
    _timeoutNumGets = numGets;
    // The deadline is absolute. Called at time 1000 with millis = 500, checking stops after 1500.
    _timeoutEnd = millis == -1 ? -1 : ClockSingleton.currentTimeMillis() + millis;
    _numGets = 0;
  }
}
