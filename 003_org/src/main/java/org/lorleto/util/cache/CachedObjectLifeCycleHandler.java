package org.lorleto.util.cache;

import com.linkedin.exceptions.InternalException;

/**
 * Judges from the cached object's state whether it must be reloaded.
 */
public interface CachedObjectLifeCycleHandler<T>
{
  /**
   * Returns true / false depending on the effects that a change of status
   * of this object should trigger.
   * 
   * @param cachedObject
   *          object to be analyzed
   * @return true if the cached object should be reloaded from storage
   */
  boolean shouldReload(T cachedObject) throws InternalException;
}
