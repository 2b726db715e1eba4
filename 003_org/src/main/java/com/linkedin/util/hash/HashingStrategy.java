/*
 * Contract for turning a string key into a long hash.
 */
package com.linkedin.util.hash;

public interface HashingStrategy
{
  long hash(String s);
}
