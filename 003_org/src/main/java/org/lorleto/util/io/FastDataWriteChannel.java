/*
 * Buffers primitive values, strings and byte arrays in a heap ByteBuffer and sends them to a
 * WritableByteChannel only when the buffer lacks room, on flush, or on close. Each typed write
 * first calls ensureAvailability, which drains the whole buffer through writeFullBuffer when fewer
 * bytes remain than the value needs. The buffer stays in fill mode between calls and is flipped
 * only while draining. Byte arrays too large for the buffer are written straight to the channel
 * after the pending bytes are drained, so output order is kept. Numbers use ByteBuffer's default
 * big-endian order, and bytes still buffered reach the channel only through flush or close.
 */
package org.lorleto.util.io;

import java.io.Closeable;
import java.io.DataOutput;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

/**
 * A Fast data output class using the NIO API.
 *
 */
public class FastDataWriteChannel implements DataOutput, Flushable, Closeable {

  public static final int DEFAULT_BUFFER_SIZE = 8192;

  /**
   * Maximum number of iteration to try to write bytes if the return of the
   * {@link WritableByteChannel#write(ByteBuffer)} method is zero.
   */
  private static final int MAX_WRITE_ITERATIONS = 10;

  /**
   * Receives every drained byte and is closed by close.
   */
  private final WritableByteChannel _channel;

  /**
   * Kept in fill mode, so its position is the count of buffered bytes not yet sent.
   */
  private final ByteBuffer _buffer;

  /**
   * Build a FastDataWriteChannel, wrapping an {@link OutputStream} into a
   * {@link WritableByteChannel}.
   *
   * @param out the OutputStream to wrap
   */
  public FastDataWriteChannel(OutputStream out) {
    this(Channels.newChannel(out), DEFAULT_BUFFER_SIZE);
  }

  public FastDataWriteChannel(OutputStream out, int bufferSize) {
    this(Channels.newChannel(out), bufferSize);
  }

  public FastDataWriteChannel(WritableByteChannel channel) {
    this(channel, DEFAULT_BUFFER_SIZE);
  }

  /**
   * The minimum of 8 lets the widest typed write (long or double) fit once the buffer is drained,
   * since ensureAvailability drains but never grows it.
   */
  public FastDataWriteChannel(WritableByteChannel channel, int bufferSize) {
    if (bufferSize < 8)
      throw new IllegalArgumentException("buffer is too small.. should be at least 8");

    this._channel = channel;
    this._buffer = ByteBuffer.allocate(bufferSize);
  }

  /**
   *
   * {@inheritDoc}
   */
  public void write(int b) throws IOException {
    // The cast keeps only the low 8 bits of b.
    ensureAvailability(1);
    _buffer.put((byte) b);
  }

  /**
   *
   * {@inheritDoc}
   */
  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  /**
   * With capacity 8, 5 bytes pending and len 10, 3 bytes top up the buffer and it is drained; the
   * other 7 are buffered because 7 < 8. With len 20, the other 17 go straight to the channel.
   */
  public void write(byte[] b, int off, int len) throws IOException {
    int remaining = _buffer.remaining();

    if (remaining >= len) {
      _buffer.put(b, off, len);
    } else {
      // fill up what's left of the buffer first,
      // then flush it to the channel
      if (remaining > 0) {
        _buffer.put(b, off, remaining);
        off += remaining;
        len -= remaining;
      }

      writeFullBuffer();

      // The check is strict, so a remainder exactly the buffer's capacity also bypasses the
      // buffer.
      if (len < _buffer.capacity()) {
        _buffer.put(b, off, len);
      } else {
        // it's bigger than the buffer capacity
        // just write it right away
        writeFullBuffer(ByteBuffer.wrap(b, off, len));
      }
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  public void writeByte(int v) throws IOException {
    ensureAvailability(1);
    _buffer.put((byte) v);
  }

  /**
   *
   * {@inheritDoc}
   */
  public void writeInt(int v) throws IOException {
    ensureAvailability(4);
    _buffer.putInt(v);
  }

  /**
   *
   * {@inheritDoc}
   */
  public void writeShort(int v) throws IOException {
    ensureAvailability(2);
    // The cast keeps the low 16 bits, so values outside the short range wrap.
    _buffer.putShort((short) v);
  }

  /**
   *
   * {@inheritDoc}
   */
  public void writeLong(long v) throws IOException {
    ensureAvailability(8);
    _buffer.putLong(v);
  }

  /**
   *
   * {@inheritDoc}
   */
  public void writeFloat(float v) throws IOException {
    ensureAvailability(4);
    _buffer.putFloat(v);
  }

  /**
   *
   * {@inheritDoc}
   */
  public void writeDouble(double v) throws IOException {
    ensureAvailability(8);
    _buffer.putDouble(v);
  }

  /**
   *
   * {@inheritDoc}
   */
  public void writeBoolean(boolean v) throws IOException {
    ensureAvailability(1);
    _buffer.put((byte) (v ? 1 : 0));
  }

  /**
   *
   * {@inheritDoc}
   */
  public void writeChar(int v) throws IOException {
    ensureAvailability(2);
    _buffer.putChar((char) v);
  }

  /**
   *
   * {@inheritDoc}
   */
  public void writeChars(String s) throws IOException {
    int len = s.length();
    for (int i = 0; i < len; i++) {
      // Each char takes two bytes.
      writeChar(s.charAt(i));
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  public void writeBytes(String s) throws IOException {
    int len = s.length();
    for (int i = 0; i < len; i++) {
      // Only the low 8 bits of each char are kept; the high byte is dropped.
      writeByte(s.charAt(i));
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  public void writeUTF(String str) throws IOException {
    int strlen = str.length();
    int utflen = IOUtils.getUTFLength(str);
    int c, count = 0;

    // The encoded length is checked before anything is written, so a string that is too long
    // throws without partial output.
    if (utflen > IOUtils.MAX_UTF_LENGTH)
      throw new UTFDataFormatException("encoded string too long: " + utflen + " bytes");

    writeShort(utflen);

    // Leading chars in 0x0001 to 0x007F take one byte each; the loop stops at the first other
    // char.
    for (count = 0; count < strlen; count++) {
      c = str.charAt(count);
      if ((c < 0x0001) || (c > 0x007F))
        break;
      write(c);
    }

    // Chars up to 0x7FF, and char 0, take two bytes; for example 0xE9 becomes 0xC3 0xA9 and 0
    // becomes 0xC0 0x80. Chars above 0x7FF take three bytes.
    for (; count < strlen; count++) {
      c = str.charAt(count);
      if ((c >= 0x0001) && (c <= 0x007F)) {
        write(c);
      } else if (c > 0x07FF) {
        write(0xE0 | ((c >> 12) & 0x0F));
        write(0x80 | ((c >> 6) & 0x3F));
        write(0x80 | ((c >> 0) & 0x3F));
      } else {
        write(0xC0 | ((c >> 6) & 0x1F));
        write(0x80 | ((c >> 0) & 0x3F));
      }
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  public void flush() throws IOException {
    writeFullBuffer();
  }

  /**
   *
   * {@inheritDoc}
   */
  public void close() throws IOException {
    // The channel is closed even when draining fails, and the drain's exception then propagates.
    try {
      flush();
    } finally {
      _channel.close();
    }
  }

  private void writeFullBuffer() throws IOException {
    // Flipping lets the channel read from 0 up to the old fill position; clear then readies the
    // buffer for filling.
    _buffer.flip();
    writeFullBuffer(_buffer);
    _buffer.clear();
  }

  private void writeFullBuffer(ByteBuffer buffer) throws IOException {
    // Up to MAX_WRITE_ITERATIONS zero-byte writes in a row are allowed, and any progress resets
    // the count.
    int iterationsCount = MAX_WRITE_ITERATIONS;

    while (buffer.remaining() > 0 && iterationsCount > 0) {
      int writeCount = _channel.write(buffer);

      if (writeCount == 0)
        iterationsCount--;
      else
        iterationsCount = MAX_WRITE_ITERATIONS; // reset the counter
    }

    if (buffer.remaining() > 0)
      throw new IOException("couldn't write the buffer after " + MAX_WRITE_ITERATIONS + " tries");
  }

  private void ensureAvailability(int size) throws IOException {
    if (_buffer.remaining() < size)
      writeFullBuffer();
  }
}
