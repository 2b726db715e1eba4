/*
 * Returns String.hashCode widened to long, so results stay in int range.
 */
package com.linkedin.util.hash;

public class NativeHashingStrategy implements HashingStrategy
{
  @Override
  public long hash(String key)
  {
    return key.hashCode();
  }
}
