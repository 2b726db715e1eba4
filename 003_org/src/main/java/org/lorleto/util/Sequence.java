/*
 * Yields next values per key as int or long. InvalidKeyException extends SequenceException, so
 * catching the latter covers both; its message is the key's toString.
 */
package org.lorleto.util;

public interface Sequence
{
  public int getNextVal(Object key)
    throws InvalidKeyException, SequenceException;

  public long getNextValAsLong(Object key)
    throws InvalidKeyException, SequenceException;

  public class SequenceException
    extends Exception
  {
    public SequenceException(String msg){ super(msg); }
    public SequenceException(Exception rootCause){ super(rootCause); }
  }

  public class InvalidKeyException
    extends SequenceException
  {
    public InvalidKeyException(Object key){ super(key.toString()); }
  }
}
