package com.linkedin.util;

/**
 * An object that can copy itself with nothing shared, so the copy can be changed while readers
 * still hold the original.
 */
public interface DeepCloneable<T>
{
  T deepClone();
}
