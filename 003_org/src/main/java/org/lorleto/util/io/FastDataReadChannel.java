package org.lorleto.util.io;

import java.io.Closeable;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

/**
 * A Fast data input class using the NIO API.
 *
 */
public class FastDataReadChannel implements DataInput, Closeable {

  /**
   * The default buffer size when reading data.
   */
  public static final int DEFAULT_BUFFER_SIZE = 8192;

  /**
   * Maximum number of iteration to try to read bytes if the return of the
   * {@link ReadableByteChannel#read(ByteBuffer)} method is zero.
   */
  private static final int MAX_READ_ITERATIONS = 10;

  /**
   * The underlying channel to read datas from.
   */
  private final ReadableByteChannel _channel;

  /**
   * The internal buffer.
   */
  private final ByteBuffer _buffer;

  /**
   * Whether we have reached the EOF on the underlying channel
   */
  private boolean _eofReached = false;

  /**
   * Build a FastDataReadChannel, wrapping an {@link InputStream} into a
   * {@link ReadableByteChannel}.
   *
   * @param in the inputstream to wrap
   */
  public FastDataReadChannel(InputStream in) {
    this(in, DEFAULT_BUFFER_SIZE);
  }

  /**
   * Build a FastDataReadChannel, wrapping an {@link InputStream} into a
   * {@link ReadableByteChannel}.
   *
   * @param in the inputstream to wrap
   * @param bufferSize the size of the internal buffer.
   */
  public FastDataReadChannel(InputStream in, int bufferSize) {
    this(Channels.newChannel(in), bufferSize);
  }

  /**
   * Build a FastDataReadChannel with a {@link ReadableByteChannel} as the
   * source.
   *
   * @param channel the source of the data
   */
  public FastDataReadChannel(ReadableByteChannel channel) {
    this(channel, DEFAULT_BUFFER_SIZE);
  }

  /**
   * Build a FastDataReadChannel with a {@link ReadableByteChannel} as the
   * source.
   *
   * @param channel the source of the data
   * @param bufferSize the size of the internal buffer.
   */
  public FastDataReadChannel(ReadableByteChannel channel, int bufferSize) {
    // Typed reads take their whole width from the buffer in one step, so the buffer must be able
    // to hold that many bytes; 8 is the widest (long, double).
    if (bufferSize < 8)
      throw new IllegalArgumentException("buffer is too small.. should be at least 8");

    this._channel = channel;
    this._buffer = ByteBuffer.allocate(bufferSize);
    // Flip leaves position and limit at 0, so the buffer starts empty and the first read triggers
    // a fill.
    this._buffer.flip();
  }

  /**
   *
   * {@inheritDoc}
   */
  public void readFully(byte[] b) throws IOException {
    readFully(b, 0, b.length);
  }

  /**
   *
   * {@inheritDoc}
   */
  public void readFully(byte[] b, int off, int len) throws IOException {
    // Buffered bytes are served first. A shorter remainder refills the buffer, and a longer one is
    // read straight into b.
    int remaining = _buffer.remaining();

    if (remaining >= len) {
      _buffer.get(b, off, len);
    } else {
      // we will eventually return the data that's in the buffer.
      // this way we won't need to call the channel again if we
      // want more data and they're guaranteed to be in the buffer
      if (remaining > 0) {
        _buffer.get(b, off, remaining);
        off += remaining;
        len -= remaining;
      }

      // Strictly less than capacity, so the refill, which keeps no old bytes here, can hold it.
      if (len < _buffer.capacity()) {
        readFullBuffer(len);
        _buffer.get(b, off, len);
      } else {
        // it's bigger than the buffer capacity
        // just read it right away
        // (the wrapped buffer starts at position off, so it must end at off + len)
        readFullBuffer(ByteBuffer.wrap(b, off, len), off + len);
      }
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  public byte readByte() throws IOException {
    ensureAvailability(1);
    return _buffer.get();
  }

  /**
   *
   * {@inheritDoc}
   */
  public int readUnsignedByte() throws IOException {
    ensureAvailability(1);
    return _buffer.get() & 0xFF;
  }

  public char readChar() throws IOException {
    ensureAvailability(2);
    return _buffer.getChar();
  }

  /**
   * ByteBuffer defaults to big-endian, which matches the DataInput byte order.
   */
  public int readInt() throws IOException {
    ensureAvailability(4);
    return _buffer.getInt();
  }

  public short readShort() throws IOException {
    ensureAvailability(2);
    return _buffer.getShort();
  }

  public int readUnsignedShort() throws IOException {
    ensureAvailability(2);
    return _buffer.getShort() & 0xFFFF;
  }

  public long readLong() throws IOException {
    ensureAvailability(8);
    return _buffer.getLong();
  }

  public float readFloat() throws IOException {
    ensureAvailability(4);
    return _buffer.getFloat();
  }

  public double readDouble() throws IOException {
    ensureAvailability(8);
    return _buffer.getDouble();
  }

  public boolean readBoolean() throws IOException {
    ensureAvailability(1);
    return _buffer.get() != 0;
  }

  public void close() throws IOException {
    _buffer.clear();
    _channel.close();
  }

  /**
   *
   * {@inheritDoc}
   */
  public String readUTF() throws IOException {
    // The standard decoder reads a 2-byte length, then that many bytes, through readUnsignedShort
    // and readFully.
    return DataInputStream.readUTF(this);
  }

  /**
   *
   * {@inheritDoc}
   */
  public String readLine() throws IOException {
    throw new RuntimeException("deprecated in the java api!");
  }

  /**
   *
   * {@inheritDoc}
   */
  public int skipBytes(int n) throws IOException {
    throw new RuntimeException("not implemented");
  }

  /**
   * Refills only when fewer than size bytes remain; unread bytes are kept in front of the new
   * data.
   */
  private void ensureAvailability(int size) throws IOException {
    if (_buffer.remaining() < size)
      readFullBuffer(size);
  }

  private void readFullBuffer(int requiredSize) throws IOException {
    // compact moves the unread bytes to the front so they stay ahead of the data about to be read.
    if (_buffer.hasRemaining())
      _buffer.compact();
    else
      _buffer.clear();

    // Example: 2 bytes left and readInt is called. After compact the position is 2, and the fill
    // must bring it to at least 4.
    readFullBuffer(_buffer, requiredSize);

    _buffer.flip();
  }

  /**
   * Reads until the target holds requiredSize bytes, the end of stream is reached, or MAX_READ_ITERATIONS reads in
   * a row return 0; any progress resets that count. Once end of stream is seen it stays set, and
   * later fills read nothing.
   */
  private void readFullBuffer(ByteBuffer buffer, int requiredSize) throws IOException {
    boolean anyByteRead = false;
    int iterationsCount = MAX_READ_ITERATIONS;

    while (!_eofReached && buffer.position() < requiredSize && iterationsCount > 0) {
      int readCount = _channel.read(buffer);

      if (readCount == 0) {
        iterationsCount--;
      } else if (readCount == -1) {
        _eofReached = true;
      } else {
        anyByteRead = true;
        iterationsCount = MAX_READ_ITERATIONS; // reset the counter
      }
    }

    // If no new byte arrived, end of stream gives EOFException even when kept bytes were carried
    // over; otherwise the zero-read limit was hit.
    if (!anyByteRead) {
      if (_eofReached)
        throw new EOFException();
      throw new IOException("couldn't read any byte after " + MAX_READ_ITERATIONS + " tries");
    } else if (buffer.position() < requiredSize) {
      throw new IOException("couldn't read " + requiredSize + " bytes");
    }
  }
}
