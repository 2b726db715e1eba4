package org.lorleto.util;

import org.lorleto.util.codec.OneWayCodec;

/**
 * A codec whose encoded text can be decoded back into the original bytes.
 */
public interface Codec extends OneWayCodec
{
  /**
   * @throws CannotDecodeException when the text was not made by this codec (or was altered)
   */
  public byte[] decode(String s) throws CannotDecodeException;

  /**
   * Thrown when a text cannot be decoded.
   */
  public static class CannotDecodeException extends Exception
  {
    private static final long serialVersionUID = 1L;

    public CannotDecodeException(String message)
    {
      super(message);
    }

    public CannotDecodeException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }
}
