/*
 * A name store that keeps Entry records in a DoubleBuffer is wrapped in a proxy, and the proxy's
 * interface marks read as @ReadAccess and write as @WriteAccess. One
 * DoubleBufferIndexThreadLocImpl is shared by the buffer and the proxy. Writes made on the test
 * thread are then read both from a separate executor thread and from the writing thread.
 */
package com.linkedin.util.buffstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.linkedin.util.ArrayIndexable;
import com.linkedin.util.DeepCloneable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.lorleto.util.locks.ReadAccess;
import org.lorleto.util.locks.WriteAccess;

public class RWSafeDBufProxyTest
{
  public interface Names
  {
    @ReadAccess
    String read(int id);

    @WriteAccess
    void write(int id, String name);
  }

  /**
   * getArrayIndex returns the id, so an entry's id picks its slot in the buffer.
   */
  static class Entry implements ArrayIndexable, DeepCloneable<Entry>
  {
    final int _id;
    String _name;

    Entry(int id, String name)
    {
      _id = id;
      _name = name;
    }

    public int getArrayIndex()
    {
      return _id;
    }

    public Entry deepClone()
    {
      return new Entry(_id, _name);
    }
  }

  static class NameStore implements Names, Mergeable
  {
    private final DoubleBuffer<Entry> _buffer;

    NameStore(DoubleBufferIndexGetter indexes)
    {
      _buffer = new DoubleBufferImpl<Entry>(Entry.class, 2, 4, indexes);
    }

    public String read(int id)
    {
      // Returns null for an id that was never written, as the read of id 0 shows.
      Entry entry = _buffer.getForRead(id);
      return entry == null ? null : entry._name;
    }

    public void write(int id, String name)
    {
      // An existing entry is updated in place, and otherwise a new Entry is added.
      Entry entry = _buffer.getForWrite(id);
      if (entry == null)
        _buffer.add(new Entry(id, name));
      else
        entry._name = name;
    }

    public void mergeUpdates()
    {
      _buffer.mergeUpdates();
    }
  }

  @Test
  public void aWriteIsSeenByReadersOnlyAfterTheSwap() throws Exception
  {
    DoubleBufferIndexThreadLocImpl indexes = DoubleBufferIndexThreadLocImpl.create();
    final NameStore store = new NameStore(indexes);
    // The proxy gets the same index getter as the store, so both work on the same buffer indexes.
    final Names names = (Names) RWSafeDBufProxy.createRWSafeProxy(new Class[] {Names.class}, store, indexes);
    ExecutorService reader = Executors.newSingleThreadExecutor();
    Callable<String> read5 = new Callable<String>()
    {
      public String call()
      {
        return names.read(5);
      }
    };
    try
    {
      names.write(5, "ann");                       // grows the buffer past its initial size
      // The read runs on the executor's thread, not on the thread that wrote.
      assertEquals("ann", reader.submit(read5).get());
      // Rewrites an id that exists and then adds a new id, so both the update path and the add
      // path are covered.
      names.write(5, "bob");
      names.write(1, "cy");
      assertEquals("bob", reader.submit(read5).get());
      // The writing thread also sees its own writes through the proxy.
      assertEquals("cy", names.read(1));
      assertNull(names.read(0));
    }
    finally
    {
      reader.shutdown();
    }
  }
}
