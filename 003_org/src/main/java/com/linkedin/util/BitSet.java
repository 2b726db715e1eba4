package com.linkedin.util;

/**
 * The bit set of the buffer stores; the JDK's, sized on creation.
 */
public class BitSet extends java.util.BitSet
{
  private static final long serialVersionUID = 1L;

  public BitSet(int nbits)
  {
    super(nbits);
  }
}
