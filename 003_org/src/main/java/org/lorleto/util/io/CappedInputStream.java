package org.lorleto.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.lorleto.util.MemorySize;

/**
 * This class is a wrapper around an inputstream that will impose a cap on the
 * maximum number of bytes read from that inputstream.
 *
 */
public class CappedInputStream extends FilterInputStream {

  /** The max number of bytes to read. */
  private final long _maxSize;

  /**
   * Indicates that the amount of bytes read is greater than what's allowed.
   */
  public static class CapSizeExceededException extends IOException {

    private static final long serialVersionUID = 1L;

    public CapSizeExceededException(String msg) {
      super(msg);
    }
  }

  /** Counter of the bytes read. */
  private long _currentSize = 0;

  /**
   * Build an inputstream that wraps a given inputstream, but limits the maximum
   * number of bytes that can be read from it.
   *
   * @param in the inputstream to wraps
   * @param maxSize the maximum number of bytes to read
   */
  public CappedInputStream(InputStream in, MemorySize maxSize) {
    super(in);
    // The cap is fixed here; the byte counter starts at zero and nothing in this class resets it.
    this._maxSize = maxSize.getSizeInBytes();
  }

  /**
   * Overrides the {@link InputStream#read()} method to make sure we read less
   * than the maximum number of bytes.
   *
   * @return the byte read from the inputstream
   * @throws IOException
   */
  @Override
  public int read() throws IOException, CapSizeExceededException {
    int b = in.read();
    // -1 signals end of stream and is not counted, as in read(byte[], int, int)
    if (b >= 0)
      _currentSize += 1;
    if (_currentSize > _maxSize)
      throw new CapSizeExceededException("Maximum size for this input stream is " + _maxSize
          + " bytes");
    return b;
  }

  /**
   * Overrides the {@link InputStream#read(byte[] b)} method to make sure we
   * read less than the maximum number of bytes.
   *
   * @param b the byte array to fill with data read from the input stream
   *
   * @return the byte's count read from the inputstream
   * @throws IOException
   */
  @Override
  public int read(byte[] b) throws IOException, CapSizeExceededException {
    // Routed through the three-argument read so the same counting and cap check apply.
    return read(b, 0, b.length);
  }

  /**
   * Overrides the {@link InputStream#read(byte[] b, int off, int len)} method
   * to make sure we read less than the maximum number of bytes, we also
   * throw an exception if we are trying to read more than the max number of
   * bytes (instead of returning a negative number which means "couldn't read").
   *
   * @param b the byte array to fill with data read from the input stream
   * @param off the start offset in array b at which the data is written.
   * @param len the maximum number of bytes to read.
   *
   * @return the byte's count read from the inputstream
   * @throws IOException
   */
  @Override
  public int read(byte[] b, int off, int len) throws IOException, CapSizeExceededException {

    int bytesRead = in.read(b, off, len);
    // -1 signals end of stream and must not lower the counter
    if (bytesRead > 0)
      _currentSize += bytesRead;

    // The check runs after the read, so bytes crossing the cap are already consumed and copied
    // into b when the exception is thrown. Example: cap 10, 8 read so far, the next read returns
    // 5, the count becomes 13 and it throws.
    if (_currentSize > _maxSize)
      throw new CapSizeExceededException("Maximum size for this input stream is " + _maxSize
          + " bytes");

    return bytesRead;
  }

  /**
   * @return the number of bytes that have been read so far, as a {@link MemorySize}.
   */
  public MemorySize getCurrentSize() {
    return new MemorySize(this._currentSize);
  }
}
