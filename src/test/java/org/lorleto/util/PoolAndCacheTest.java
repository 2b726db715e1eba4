/*
 * Exercises object pools, caches that reload from a supplier, entries with a time to live, an aged
 * set and a keyed bag. Time-dependent checks use either a BaseClock whose time the test sets by
 * hand or sleeps chosen well past the configured delays (80 ms against 50 ms).
 */
package org.lorleto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.lorleto.util.bag.Baggable;
import org.lorleto.util.bag.NoSuchObjectInBagException;
import org.lorleto.util.bag.ObjectBag;
import org.lorleto.util.cache.CachedObjectWithTTL;
import org.lorleto.util.cache.SelfManagedCachedObject;
import org.lorleto.util.clock.BaseClock;
import org.lorleto.util.clock.Timespan;

public class PoolAndCacheTest
{
  public static class Item
  {
  }

  static class Named implements Baggable<String>
  {
    final String _id;
    Named(String id) { _id = id; }
    public String getBagID() { return _id; }
  }

  @Test
  public void poolsCachesAndBagsHandOutTheirObjects() throws Exception
  {
    SimpleObjectPool pool = new SimpleObjectPool(Item.class, 2);
    Object first = pool.checkout();
    pool.checkin(first);
    // A checked-in object is handed out again, and while it is out the active count is 1.
    assertSame(first, pool.checkout());
    assertEquals(1, pool.getNumActiveObjects());
    pool.checkin(first);
    pool.shutdown();
    pool.waitForShutdown(1000);

    final AtomicInteger loads = new AtomicInteger();
    // The loader returns the call count divided by 3 with integer division. First get: call 1
    // gives 0; the second get is served from the cache, so loads stays 1. After setCacheTimeout,
    // get makes call 2 (0), the next get makes call 3 (1) and reports a change, and reload makes
    // call 4 (1).
    SelfManagedCachedObject<Integer> cached = new SelfManagedCachedObject<Integer>(() -> loads.incrementAndGet() / 3);
    assertEquals(Integer.valueOf(0), cached.get());
    assertEquals(Integer.valueOf(0), cached.get());
    assertEquals(1, loads.get());
    cached.setCacheTimeout(5, -1); // each get checks the loader for a change
    cached.get();
    assertEquals(Integer.valueOf(1), cached.get());
    assertTrue(cached.isChanged());
    assertEquals(Integer.valueOf(1), cached.reload());
    assertEquals(4, loads.get());

    final long[] now = { 1000 };
    BaseClock clock = new BaseClock() { public long currentTimeMillis() { return now[0]; } };
    CachedObjectWithTTL ttl = new CachedObjectWithTTL("v", Timespan.parse("10s"), clock);
    // The TTL is 10 s from time 1000: at exactly 11000 the entry is not expired, at 11001 it is,
    // so the boundary counts as still valid.
    now[0] += 10000;
    assertFalse(ttl.isExpired());
    now[0]++;
    assertTrue(ttl.isExpired());
    // A null TTL means the entry never expires.
    assertFalse(new CachedObjectWithTTL("v", null, clock).isExpired());

    AgedSet aged = new AgedSet(50);
    aged.add("a");
    assertTrue(aged.contains("a"));
    Thread.sleep(80);
    aged.add("b");
    // After sleeping past the 50 ms age, only "b" remains in the set.
    assertEquals(List.of("b"), List.copyOf(aged));

    ObjectBag<String, Named> bag = new ObjectBag<String, Named>(new Named("x"), new Named("y"));
    assertEquals("y", bag.<Named>get("y")._id);
    // getFirst returns the first object given to the constructor.
    assertEquals("x", bag.getFirst()._id);
    try {
      bag.get("z");
      fail();
    } catch (NoSuchObjectInBagException e) {
      // expected
    }
  }

  @Test
  public void poolKeepsItsCapacityAndExpiresIdleObjects() throws Exception
  {
    // The test treats these arguments as a capacity of 2, an idle expiry of 50 ms and a limit of 3
    // uses per object.
    SimpleObjectPool pool = new SimpleObjectPool(new SimpleObjectPool.Config(2, Timespan.parse("50ms"), 3, null, null, Item.class));
    Object a = pool.checkout();
    Object b = pool.checkout();
    assertNotSame(a, b);
    try {
      // Both objects are out, so a 30 ms wait times out.
      pool.checkout(30);
      fail("capacity is 2");
    } catch (TimeOutException e) {
      // expected
    }
    pool.checkin(b);
    assertSame(b, pool.checkout(30));
    try {
      // An object that this pool did not hand out is refused.
      pool.checkin(new Item());
      fail();
    } catch (IllegalArgumentException e) {
      // not from this pool
    }
    pool.checkin(b);
    Thread.sleep(80); // idle longer than the expiration delay
    // b sat idle longer than 50 ms, so a different object comes out.
    assertNotSame(b, pool.checkout(30));
    // the third use of an object is its last
    pool.checkin(a);
    assertSame(a, pool.checkout());
    pool.checkin(a);
    assertSame(a, pool.checkout());
    pool.checkin(a);
    // a has now been checked out three times (once at the start, twice just above), so after this
    // check-in a new object is handed out.
    Object c = pool.checkout();
    assertNotSame(a, c);
    pool.shutdown();
    // Once shut down, the pool refuses checkout with IllegalStateException.
    try {
      pool.checkout();
      fail();
    } catch (IllegalStateException e) {
      // shut down
    }
  }
}
