/*
 * Hashes strings with 64-bit FNV-1: start at the offset basis, then for each char multiply by the
 * prime and XOR in the char. A main method runs 10,000,000 keys through this and the
 * String.hashCode strategy, printing distinct-hash counts and elapsed milliseconds.
 */
package com.linkedin.util.hash;

import java.util.HashMap;
import java.util.Map;

/**
 * 64-bit FNV-1 hash over the characters of the key.
 */
public class FNVHashingStrategy implements HashingStrategy
{
  public static final long FNV1_64_INIT = 0xcbf29ce484222325L;

  private static final long FNV_64_PRIME = (1l << 40) + (1l << 8) + (1l << 7) + (1l << 5) + (1l << 4) + (1l << 1)
      + (1l << 0);

  @Override
  public long hash(String key)
  {
    long hval = FNV1_64_INIT;
    final int len = key.length();
    for (int i = 0; i < len; i++)
    {
      // Multiply before XOR is the FNV-1 order; overflow wraps modulo 2^64.
      hval *= FNV_64_PRIME;
      hval ^= key.charAt(i);
    }
    return hval;
  }

  private static void testSpeed(HashingStrategy hs)
  {
    long timeB4 = System.currentTimeMillis();
    Map<Long, Long> hashes = new HashMap<Long, Long>();
    int numTries = 10000000;
    for (int i = 0; i < numTries; i++)
    {
      String str = "key" + i;
      Long hc = hs.hash(str);
      // Keyed by hash, so collisions shrink the map's size.
      hashes.put(hc, hc);
    }
    System.out.println("numTries: " + numTries + " numEntries: " + hashes.size());
    System.out.println("Time used: " + (System.currentTimeMillis() - timeB4));
  }

  public static void main(String[] args) throws Exception
  {
    testSpeed(new FNVHashingStrategy());
    testSpeed(new NativeHashingStrategy());
  }
}
