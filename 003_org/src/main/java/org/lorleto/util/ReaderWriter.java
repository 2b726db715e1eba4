/*
 * Tees a stream: each read takes characters from the wrapped reader and copies the same chunk to
 * the writer, under the Reader's inherited lock.
 */
package org.lorleto.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class ReaderWriter
  extends Reader
{
  private final Reader _reader;
  private final Writer _writer;

  public ReaderWriter(Reader reader, Writer writer)
  {
    _reader = reader;
    _writer = writer;
  }

  public void close()
    throws IOException
  {
    synchronized(lock)
    {
      _reader.close();
      _writer.close();
    }
  }

  public int read(char[] values, int off, int len)
    throws IOException 
  {
    synchronized(lock)
    {
      final int nb = _reader.read(values, off, len);
      // Skips end of stream, -1, and empty reads.
      if(nb>0)
      {
        _writer.write(values, off, nb);
      }
      return nb;
    }
  }
}
