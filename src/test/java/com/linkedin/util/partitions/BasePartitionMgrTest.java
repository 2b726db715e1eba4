/*
 * Tests how BasePartitionMgr sends partition keys to instances through ID, modulus, token and
 * token-prefix ranges. Each test builds a manager from a map of instance to range, with an
 * optional default instance and one excluded name. Lookups fall back to the default when no range
 * matches, and they return null for an excluded instance. The constructor must refuse overlapping
 * ranges or ranges of mixed kinds.
 */
package com.linkedin.util.partitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class BasePartitionMgrTest
{
  private static BasePartitionMgr<String> mgr(Map<Object, PartitionRange> ranges, Object defaultInstance, String exclude)
  {
    // The arguments are the manager name, an optional map of range lists per instance (null here),
    // the map of single ranges, the default instance and the excluded name.
    return new BasePartitionMgr<String>("test", null, ranges, defaultInstance, exclude);
  }

  @Test
  public void keysAreLookedUpInTheirRanges()
  {
    Map<Object, PartitionRange> ids = new HashMap<Object, PartitionRange>();
    // A descriptor pairs a name with the instance returned; the exclude argument "high" matches
    // this name, not "db-high".
    ids.put(PartitionInstanceDescriptor.create("low", "db-low"), new IDRange(1, 100));
    ids.put(PartitionInstanceDescriptor.create("high", "db-high"), new IDRange(101, 200));
    BasePartitionMgr<String> byId = mgr(ids, "db-default", "high");
    // 100 is the upper bound of IDRange(1, 100), so the bound is inclusive.
    assertEquals("db-low", byId.get(new IDKey(100)));
    // 150 is inside the excluded range, so the result is null and not the default.
    assertNull(byId.get(new IDKey(150)));              // excluded instance
    // 500 is in no range, so the lookup gives the default instance.
    assertEquals("db-default", byId.get(new IDKey(500)));
    // Keys are grouped by instance; 1 and 2 share db-low, and only that bucket is checked.
    Map<String, Set<PartitionKey>> buckets = byId.getPartitionBuckets(IDKey.createIDKeySet(new int[] {1, 2, 500}));
    assertEquals(IDKey.createIDKeySet(new int[] {1, 2}), buckets.get("db-low"));

    Map<Object, PartitionRange> mods = new HashMap<Object, PartitionRange>();
    mods.put("even", new ModRange(0, 2));
    mods.put("odd", new ModRange(1, 2));
    // 7 mod 2 = 1, which matches ModRange(1, 2).
    assertEquals("odd", mgr(mods, null, null).get(new IDKey(7)));

    Map<Object, PartitionRange> tokens = new HashMap<Object, PartitionRange>();
    tokens.put("a-m", new TokenRange("...", "m"));
    tokens.put("n-z", new TokenRange("n", "..."));
    // Under a case-sensitive compare 'S' sorts before 'm'; the expected n-z result shows that
    // token order ignores case.
    assertEquals("n-z", mgr(tokens, null, null).get(new TokenKey("Smith")));

    Map<Object, PartitionRange> prefixes = new HashMap<Object, PartitionRange>();
    prefixes.put("us", new TokenPrefixListRange(Arrays.asList("en_US", "es_US")));
    prefixes.put("fr", new TokenPrefixListRange(Arrays.asList("fr_")));
    BasePartitionMgr<String> byPrefix = mgr(prefixes, "other", null);
    // "es_US_x" starts with the listed prefix "es_US".
    assertEquals("us", byPrefix.get(new TokenKey("es_US_x")));
    // "de_DE" matches no prefix list, so the default "other" is returned.
    assertEquals("other", byPrefix.get(new TokenKey("de_DE")));
  }

  @Test
  public void overlappingOrMixedRangesAreRefused()
  {
    // The refused cases are: a shared bound of 10 (bounds are inclusive), 20-30 nested in 1-100,
    // token ranges a-f and c-z, prefix "ab" covering "abc", and an ID range mixed with a mod
    // range.
    List<Map<Object, PartitionRange>> bad = Arrays.asList(
        map("a", new IDRange(1, 10), "b", new IDRange(10, 20)),
        map("a", new IDRange(1, 100), "b", new IDRange(20, 30)),
        map("a", new TokenRange("a", "f"), "b", new TokenRange("c", "z")),
        map("a", new TokenPrefixListRange(Arrays.asList("ab")), "b", new TokenPrefixListRange(Arrays.asList("abc"))),
        map("a", new IDRange(1, 10), "b", new ModRange(0, 2)));
    // Each map must make the constructor throw IllegalArgumentException; the fail message prints
    // the map that was accepted.
    for (Map<Object, PartitionRange> ranges : bad)
    {
      try
      {
        mgr(ranges, null, null);
        fail("accepted " + ranges);
      }
      catch (IllegalArgumentException expected)
      {
      }
    }
  }

  @Test
  public void keysAndRangesKnowTheirKinds()
  {
    PartitionKey key = new IDKey(1);
    // is() is true for the key's own class and for its supertype, and false for a sibling kind.
    assertTrue(key.is(IDKey.class));
    assertTrue(key.is(PartitionKey.class));
    assertFalse(key.is(TokenKey.class));
    assertTrue(new IDRange(1, 2).is(PartitionRange.class));
    assertFalse(new IDRange(1, 2).is(ModRange.class));
    // toKeyIDSet reverses createIDKeySet and returns the plain ints.
    assertEquals(IDKey.toKeyIDSet(IDKey.createIDKeySet(new int[] {3})).iterator().next().intValue(), 3);
  }

  private static Map<Object, PartitionRange> map(String k1, PartitionRange r1, String k2, PartitionRange r2)
  {
    Map<Object, PartitionRange> m = new HashMap<Object, PartitionRange>();
    m.put(k1, r1);
    m.put(k2, r2);
    return m;
  }

  @Test
  public void fixedSizeListsEmptyRangesAndTokenOverlaps()
  {
    Map<Object, List<PartitionRange>> multi = new HashMap<Object, List<PartitionRange>>();
    multi.put("a", Arrays.<PartitionRange>asList(new IDRange(1, 10)));
    Map<Object, PartitionRange> single = new HashMap<Object, PartitionRange>();
    single.put("a", new IDRange(11, 20));
    // Instance "a" owns 1-10 from the list map and 11-20 from the single map; the two do not
    // overlap, so the manager is accepted and 15 maps to "a".
    assertEquals("a", new BasePartitionMgr<String>("test", multi, single, null, null).get(new IDKey(15)));

    // An EmptyRange next to an IDRange is not refused as a mixed kind.
    assertEquals("a", mgr(map("a", new IDRange(1, 10), "none", new EmptyRange()), null, null).get(new IDKey(5)));

    Map<Object, PartitionRange> t = map("c-d", new TokenRange("c", "d"), "x-z", new TokenRange("x", "z"));
    // Only c-d lies inside a-m; x-z lies wholly after m.
    assertEquals(Collections.singleton("c-d"), mgr(t, null, null).getPartitionsWithOverlap(new TokenRange("a", "m")));
  }
}
