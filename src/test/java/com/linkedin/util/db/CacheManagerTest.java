/*
 * Ids is a CacheManager that caches the ids of cache_t as a list. A full load reads every row, and
 * an update appends the rows whose id is above the last cached one. isSynched compares the newest
 * row timestamp seen with the one asked for. The test checks a memory-only cache, then a
 * file-backed cache that is saved and reloaded from the file and catches up on a new row without a
 * full load. Last, it checks that sync waits until a database notification triggers an update.
 */
package com.linkedin.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.lorleto.util.Config;
import org.lorleto.util.ConfigFromMap;
import org.lorleto.util.sql.SqlTestDB;
import org.lorleto.util.sql.Transaction;

public class CacheManagerTest
{
  /** Caches the ids of cache_t; updates read the rows after the last id seen. */
  static class Ids extends CacheManager
  {
    /**
     * Counts full loads; the second instance expects 0, which shows its list came from the cache
     * file.
     */
    int loads;
    /**
     * Starts at time 0, so any real row timestamp is later than it.
     */
    volatile Timestamp lastSeen = new Timestamp(0);

    Ids(Config config)
    {
      super(config, null);
    }

    protected Serializable loadFromDB() throws SQLException
    {
      loads++;
      ArrayList<Integer> ids = new ArrayList<Integer>();
      read(ids);
      return ids;
    }

    @SuppressWarnings("unchecked")
    protected void updateFromDB() throws SQLException
    {
      // Appends new ids to the list that is already cached, in place.
      read((ArrayList<Integer>) getCachedObject());
      // sync only returns true after an update like this one has run.
      notifySynched();
    }

    private void read(ArrayList<Integer> ids) throws SQLException
    {
      Transaction tx = Transaction.begin();
      try {
        PreparedStatement ps = tx.getConnection().prepareStatement("select id, ts from cache_t where id > ? order by id");
        // Reads only the ids after the last cached one, or every id above 0 when the list is
        // empty; this relies on the list being sorted, which the order by id gives.
        ps.setInt(1, ids.isEmpty() ? 0 : ids.get(ids.size() - 1));
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
          ids.add(rs.getInt(1));
          // lastSeen ends as the timestamp of the last row read.
          lastSeen = getNonNullTimestamp(rs, 2);
        }
        tx.commit();
      }
      finally {
        tx.end();
      }
    }

    protected Serializable loadFromCache(ObjectInputStream in) throws ClassNotFoundException, IOException
    {
      return (Serializable) in.readObject();
    }

    protected void saveToCache(ObjectOutputStream out) throws IOException
    {
      out.writeObject(getCachedObject());
    }

    protected String getCacheName()
    {
      return "ids";
    }

    protected boolean isSynched(Timestamp timestamp)
    {
      // The cache counts as synched once the newest timestamp seen is equal to or later than the
      // one asked for.
      return !lastSeen.before(timestamp);
    }
  }

  @Test
  public void loadsSavesReloadsFromDiskAndSyncs() throws Exception
  {
    SqlTestDB.exec("drop table if exists cache_t", "create table cache_t (id int, ts timestamp(3) null)");
    SqlTestDB.update("insert into cache_t values (?, null), (?, null)", 1, 2);
    SqlTestDB.initTxMgr();
    File file = new File(System.getProperty("java.io.tmpdir"), "cache-manager-test-" + System.nanoTime() + ".ser");
    file.deleteOnExit();
    // The cachefile setting points the cache at the temporary file.
    Config config = new ConfigFromMap(Collections.<String, Object>singletonMap("cachefile", file.getPath()));

    // a memory-only cache (no cachefile) loads, and saving it fails without stopping the others
    assertEquals(Arrays.asList(1, 2), new Ids(new ConfigFromMap(Collections.<String, Object>emptyMap())).getCachedObject());
    Ids first = new Ids(config);
    assertEquals(Arrays.asList(1, 2), first.getCachedObject());
    // A fresh load marks the cache dirty, and saveCaches writes it out and clears the flag.
    assertTrue(first.isDirty());
    CacheManager.saveCaches();
    assertFalse(first.isDirty());

    SqlTestDB.update("insert into cache_t values (?, null)", 3);
    final Ids second = new Ids(config);
    // The file holds [1, 2], so the 3 shows an update ran after the file was read, with loads
    // still 0.
    assertEquals(Arrays.asList(1, 2, 3), second.getCachedObject());
    assertEquals(0, second.loads);

    Timestamp now = Timestamp.valueOf("2030-01-02 03:04:05");
    SqlTestDB.update("insert into cache_t values (?, ?)", 4, now);
    // Row 4 is in the table but no notification has arrived, so nothing has read its timestamp and
    // the 50 ms wait runs out.
    assertFalse(second.sync(now, 50));
    // The notification from another thread causes an update that reads row 4 and its timestamp,
    // which lets the waiting sync return true.
    new Thread(() -> second.receiveDBNotification("cache_t")).start();
    assertTrue(second.sync(now, 10000));
    assertEquals(Arrays.asList(1, 2, 3, 4), second.getCachedObject());
  }
}
