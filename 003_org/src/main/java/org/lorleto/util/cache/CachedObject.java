package org.lorleto.util.cache;

import org.lorleto.util.clock.ClockSingleton;

/**
 * Provides an object cache that will force a reload whenever the object is
 * determined to have changed.
 * 
 */
public class CachedObject<T>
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

  private CachedObject()
  {
  }

  public CachedObject(CachedObjectLoader<T> loader)
  {
    _loader = loader;
  }

  public T get() throws Exception
  {
    // While a timeout window is open, every get calls the loader to detect changes.
    if (_timeoutEnabled)
    {
      _numGets++;

      /*
       * TODO: this isn't cool as we're calling the loader every time, which may
       * very well fail if the DB is down. As we can live with returning a
       * potentially stale cached object, find a better way around this.
       */
      T freshObject = _loader.loadObject();
      // A change means the fresh object is not equal to the cached one. A switch between null and
      // non-null also counts as a change.
      if (freshObject == null && _cachedObject != null || freshObject != null && !freshObject.equals(_cachedObject))
      {
        // reset also closes the timeout window, so after a detected change later gets serve the
        // cache without calling the loader.
        reset();
        _cachedObject = freshObject;
        _loaded = true;
        _changed = true;
      }
      else
      {
        // -1 disables a limit. With numGets = 5, checking stops on the fifth unchanged get.
        boolean numGetsExceeded = _timeoutNumGets != -1 && _numGets >= _timeoutNumGets;
        boolean timeoutMillisExceeded = _timeoutEnd != -1 && ClockSingleton.currentTimeMillis() > _timeoutEnd;
        if (numGetsExceeded || timeoutMillisExceeded)
        {
          _timeoutEnabled = false;
        }
      }
    }
    // _loaded separates a loaded null from a value that was never loaded.
    if (!_loaded && _cachedObject == null)
    {
      _cachedObject = _loader.loadObject();
      _loaded = true;
      _changed = true;
    }
    return _cachedObject;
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
    // Reading clears the flag, so each reload is reported to only one caller.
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
    _timeoutEnd = millis == -1 ? -1 : ClockSingleton.currentTimeMillis() + millis;
    _numGets = 0;
  }
}
