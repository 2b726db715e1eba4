/*
 * Tests prefix, exact and near (edit-distance) matching on the mutable ternary search tree and on
 * the zipped variant. Words are inserted as SearchableString, and results are collected by
 * SimpleTernarySearchTreeVisitor. Results are compared as sorted name sets or per-distance counts,
 * so their order does not matter. Delete, clear, size, node count and a visitor that stops after
 * one result are covered as well.
 */
package com.linkedin.util.tst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class TernarySearchTreeTest
{
  private static MutableTernarySearchTree<SearchableString> tree(String... words)
  {
    MutableTernarySearchTree<SearchableString> tst = TernarySearchTreeFactory.create(false);
    for (String word : words)
      tst.insert(new SearchableString(word));
    return tst;
  }

  /**
   * A TreeSet makes the checks independent of visit order.
   */
  private static TreeSet<String> names(List<SearchableString> found)
  {
    TreeSet<String> names = new TreeSet<String>();
    for (SearchableString s : found)
      names.add(s.getSearchableName());
    return names;
  }

  @Test
  public void prefixExactAndNearMatches()
  {
    MutableTernarySearchTree<SearchableString> tst = tree("cat", "cats", "car", "cog", "dog", "ca");
    SimpleTernarySearchTreeVisitor<SearchableString> prefix = new SimpleTernarySearchTreeVisitor<SearchableString>();
    // The prefix itself ("ca") counts as a match.
    tst.matchPrefix("ca", prefix);
    assertEquals(new TreeSet<String>(Arrays.asList("ca", "car", "cat", "cats")), names(prefix.getResults()));
    assertTrue(tst.existsExact("cat"));
    assertFalse(tst.existsExact("co"));
    // "co" is only a prefix of "cog", so an exact check fails while a prefix check passes.
    assertTrue(tst.existsPrefix("co"));

    SimpleTernarySearchTreeVisitor<SearchableString> near = new SimpleTernarySearchTreeVisitor<SearchableString>();
    tst.matchNear("cot", 1, near);
    // Within distance 1 of "cot": cat (o→a) and cog (t→g). car, dog, cats and ca each need 2
    // edits.
    assertEquals(new TreeSet<String>(Arrays.asList("cat", "cog")), names(near.getResults()));
    // getResults(1) holds the matches at distance 1; here that is both of them.
    assertEquals(2, near.getResults(1).size());
  }

  @Test
  public void nearMatchesReportTheirDistanceAndKeepLongerWords()
  {
    SimpleTernarySearchTreeVisitor<SearchableString> near = new SimpleTernarySearchTreeVisitor<SearchableString>();
    tree("ca", "cat", "cut").matchNear("cat", 1, near);
    // "ca" is one deletion away and "cut" one substitution; "cat" is exact.
    assertEquals(new TreeSet<String>(Arrays.asList("ca", "cat", "cut")), names(near.getResults()));
    // Distance 0 holds only the exact word.
    assertEquals("cat", near.getResults(0).get(0).getSearchableName());
    assertEquals(2, near.getResults(1).size());

    // at zero budget the right branch is chosen by the tree's own comparator
    near = new SimpleTernarySearchTreeVisitor<SearchableString>();
    tree("Cat", "cat", "bat", "car", "dog").matchNear("Cat", 0, near);
    // "cat" differs from "Cat" only by case, and it is still left out at distance 0.
    assertEquals(new TreeSet<String>(Arrays.asList("Cat")), names(near.getResults()));
  }

  @Test
  public void zippedTreeMatchesStopAtTheKeyAndKeepRunSiblings()
  {
    // The zipped tree is built with an explicit ASCII comparator.
    ZippedTernarySearchTreeImpl<SearchableString> tst = new ZippedTernarySearchTreeImpl<SearchableString>(new AsciiCharComparator());
    tst.insert(new SearchableString("ab"));
    tst.insert(new SearchableString("abab"));
    SimpleTernarySearchTreeVisitor<SearchableString> exact = new SimpleTernarySearchTreeVisitor<SearchableString>();
    tst.matchExact("ab", exact);
    // An exact match on "ab" must not also return "abab", which runs past it.
    assertEquals(1, exact.getResults().size());
    SimpleTernarySearchTreeVisitor<SearchableString> prefix = new SimpleTernarySearchTreeVisitor<SearchableString>();
    tst.matchPrefix("a", prefix);
    // Both words share the prefix "a".
    assertEquals(2, prefix.getResults().size());
    SimpleTernarySearchTreeVisitor<SearchableString> near = new SimpleTernarySearchTreeVisitor<SearchableString>();
    tst.matchNear("abab", 0, near);
    assertEquals(new TreeSet<String>(Arrays.asList("abab")), names(near.getResults()));

    ZippedTernarySearchTreeImpl<SearchableString> runs = new ZippedTernarySearchTreeImpl<SearchableString>(new AsciiCharComparator());
    for (String word : new String[] {"abcd", "b", "abx"})
      runs.insert(new SearchableString(word));
    // "abx" shares "ab" with "abcd" and diverges mid-word. "b" differs at the first character.
    // Both must still be found after the three inserts.
    assertTrue(runs.existsExact("b"));
    assertTrue(runs.existsExact("abx"));
  }

  @Test
  public void deleteAndClearShrinkTheTreeAndAStopEndsTheNearWalk()
  {
    MutableTernarySearchTree<SearchableString> tst = tree("cat", "car", "c");
    // delete returns true for a word that was present and false the second time.
    assertTrue(tst.delete(new SearchableString("cat")));
    assertTrue(tst.delete(new SearchableString("c")));
    assertFalse(tst.delete(new SearchableString("cat")));
    // Of three words, only "car" remains.
    assertEquals(1, tst.size());
    assertFalse(tst.existsExact("cat"));
    assertFalse(tst.existsExact("c"));
    assertTrue(tst.existsExact("car"));
    tst.clear();
    // clear removes the nodes themselves, not only the words.
    assertEquals(0, tst.getNodeCount());

    // a visitor that asks to stop after its first result gets no further visit, in either tree
    String[] words = {"bat", "cat", "cot", "cut", "dot"};
    ZippedTernarySearchTreeImpl<SearchableString> zipped = new ZippedTernarySearchTreeImpl<SearchableString>(new AsciiCharComparator());
    for (String word : words)
      zipped.insert(new SearchableString(word));
    for (MutableTernarySearchTree<SearchableString> t : Arrays.asList(tree(words), zipped))
    {
      // The argument 1 makes the visitor ask to stop after its first result.
      SimpleTernarySearchTreeVisitor<SearchableString> first = new SimpleTernarySearchTreeVisitor<SearchableString>(1);
      // bat needs 2 edits; cat, cot, cut and dot are within 1, so four matches exist but only one
      // is collected.
      t.matchNear("cot", 1, first);
      assertEquals(1, first.getResults().size());
      t.clear();
      assertEquals(0, t.getNodeCount());
    }
  }
}
