/*
 * Round-trips typed values through the buffered FastDataWriteChannel and FastDataReadChannel and
 * checks CappedInputStream limits. It then resolves files across several roots with
 * SimpleFileManager and reads resources relative to a file URI. The channel tests use buffers
 * smaller than the data, so values must cross buffer boundaries. The last test feeds a channel
 * that fails on a second read, to show that readInt asks for only the bytes it needs.
 */
package org.lorleto.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lorleto.util.FileManager;
import org.lorleto.util.MemorySize;
import org.lorleto.util.SimpleFileManager;
import org.lorleto.util.io.resource.Resource;
import org.lorleto.util.io.resource.URIResourceFactory;
import org.lorleto.util.io.resource.UnsupportedURIException;

public class IOTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Reads the whole stream as UTF-8 and always closes it, even when reading fails.
   */
  private static String read(InputStream in) throws Exception
  {
    try {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    finally {
      in.close();
    }
  }

  @Test
  public void filesChannelsAndResources() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // An 8-byte buffer is smaller than the 20-byte array written below, so the writer must spill
    // and refill its buffer mid-value.
    FastDataWriteChannel out = new FastDataWriteChannel(bytes, 8);
    byte[] big = new byte[20];
    Arrays.fill(big, (byte) 7);
    out.writeInt(-5);
    out.writeUTF("héllo €");
    out.write(big);
    out.writeLong(Long.MIN_VALUE);
    out.writeDouble(2.5);
    out.writeBoolean(true);
    // Closing pushes the remaining buffered bytes into the output stream before toByteArray is
    // taken.
    out.close();
    FastDataReadChannel in = new FastDataReadChannel(new ByteArrayInputStream(bytes.toByteArray()), 8);
    assertEquals(-5, in.readInt());
    assertEquals("héllo €", in.readUTF());
    byte[] back = new byte[20];
    // The 20 bytes span several 8-byte buffer refills on the read side.
    in.readFully(back);
    assertEquals(Arrays.toString(big), Arrays.toString(back));
    assertEquals(Long.MIN_VALUE, in.readLong());
    assertEquals(2.5, in.readDouble(), 0);
    assertEquals(true, in.readBoolean());
    try {
      // Every written value has been consumed, so one more byte must raise EOFException rather
      // than return -1.
      in.readByte();
      fail();
    }
    catch (EOFException expected) {
    }

    CappedInputStream capped = new CappedInputStream(new ByteArrayInputStream(new byte[10]), new MemorySize(8));
    // 5 of the 8 allowed bytes are read.
    assertEquals(5, capped.read(new byte[5]));
    try {
      // This read would bring the total to 10 of 8, so it throws instead of returning the 3 bytes
      // still permitted.
      capped.read(new byte[5]);
      fail();
    }
    catch (CappedInputStream.CapSizeExceededException expected) {
    }
    // With the cap equal to the stream length, all 10 bytes are readable one at a time and the end
    // reports -1 instead of an exception.
    capped = new CappedInputStream(new ByteArrayInputStream(new byte[10]), new MemorySize(10));
    for (int i = 0; i < 10; i++)
      assertEquals(0, capped.read());
    assertEquals(-1, capped.read());
    try {
      // A read buffer of 4 bytes is rejected at construction.
      new FastDataReadChannel(new ByteArrayInputStream(new byte[8]), 4);
      fail();
    }
    catch (IllegalArgumentException expected) {
    }

    File first = tmp.newFolder("first");
    File second = tmp.newFolder("second");
    Files.write(new File(second, "only-second.txt").toPath(), "2".getBytes());
    // both.txt exists under both roots with different content, so the lookup order decides which
    // file wins.
    Files.write(new File(first, "both.txt").toPath(), "1".getBytes());
    Files.write(new File(second, "both.txt").toPath(), "2".getBytes());
    SimpleFileManager.Config config = new SimpleFileManager.Config();
    config.setTempDir(new File(tmp.getRoot(), "temp"));
    // Roots are searched in list order. The second root is given with a file: prefix, so both
    // plain paths and that form are accepted.
    config.setRoots(Arrays.asList(first.getPath(), "file:" + second.getPath()));
    FileManager fm = SimpleFileManager.create(config);
    // The first root wins for a name present in both.
    assertEquals(new File(first, "both.txt"), fm.getFile("both.txt"));
    // A name present only in the second root is still found.
    assertEquals(new File(second, "only-second.txt"), fm.getFile("only-second.txt"));
    // create makes the configured temp directory, which the test never creates itself.
    assertEquals(true, fm.getTempDir().isDirectory());
    try {
      fm.getFile("nowhere.txt");
      fail();
    }
    catch (FileNotFoundException expected) {
    }

    // The space in the directory name has to survive the File to URI conversion and relative
    // resolution.
    File sub = new File(first, "sub dir");
    sub.mkdir();
    Files.write(new File(sub, "page.txt").toPath(), "page".getBytes());
    Files.write(new File(sub, "page.properties").toPath(), "props".getBytes());
    Resource resource = URIResourceFactory.DEFAULT.createResource(new File(sub, "page.txt").toURI());
    assertEquals("page", read(resource.getInputStream()));
    // Resolves a sibling file next to page.txt.
    assertEquals("props", read(resource.createRelative("page.properties").getInputStream()));
    String rootPath = new File(first, "both.txt").getAbsolutePath();
    // An absolute path resolved against the root resource reaches a file outside the sub
    // directory.
    assertEquals("1", read(resource.getRootResource().createRelative(rootPath).getInputStream()));
    try {
      // The default factory has no handler for the mem scheme.
      URIResourceFactory.DEFAULT.createResource(new java.net.URI("mem:x"));
      fail();
    }
    catch (UnsupportedURIException expected) {
    }
  }

  @Test
  public void readIntDoesNotWaitForAFullBuffer() throws Exception
  {
    // Delivers exactly four bytes on the first read and throws on any later one, standing in for a
    // peer that sends nothing more until it gets a reply.
    ReadableByteChannel once = new ReadableByteChannel()
    {
      boolean sent;
      public int read(ByteBuffer dst)
      {
        if (sent)
          throw new IllegalStateException("would block: the peer awaits a reply");
        sent = true;
        dst.putInt(42);
        return 4;
      }
      public boolean isOpen()
      {
        return true;
      }
      public void close()
      {
      }
    };
    // Passes only if readInt stops after the four bytes it needs instead of trying to fill its
    // buffer.
    assertEquals(42, new FastDataReadChannel(once).readInt());
  }
}
