package com.linkedin.util;

/**
 * An object that knows its own slot in an array, such as a buffer store.
 */
public interface ArrayIndexable
{
  /**
   * @return the array index of this object, not negative
   */
  int getArrayIndex();
}
