package org.lorleto.util;

/**
 * By identity comparison with this, callers can tell whether the merge changed anything.
 */
public interface Mergeable<T>
{
  /**
   * Merge this entity with another.
   * @return this object if there is no
   * difference, or a new object if merge caused
   * differences.
   */
  T merge(T existing);
}
