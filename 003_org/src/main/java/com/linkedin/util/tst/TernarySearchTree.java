package com.linkedin.util.tst;

import org.lorleto.util.locks.ReadAccess;

/**
 * A Ternary Search tree (TST or TernarySearchTree for short) is a type of holding
 * mechanism that has the performance of a Trie (or prefix tree, excellent for
 * searching on terms) with less memory. A Ternary Search Tree
 * combines the best of both worlds of BSTs and tries with the search
 * construction of a tree and the nice split on first character associated 
 * with tries.
 * 
 * This interface has several useful features for working with search, in
 * particular:
 * 
 * - Ability to find all exact matches for a prefix
 * - Ability to find all near matches to a string (direct Levenshtein distance)
 * - Ability to hold multiple data elements with the same search keys
 *
 * @param <T> generic for the data within the search tree
 */
public interface TernarySearchTree<T extends Searchable>
{
  /**
   * Does the given search string exist as exact prefix possibly leading to data.
   * In terms of a trie for "cat", both "ca" and "cat" will return true here.
   */
  @ReadAccess
  public boolean existsPrefix(String search);
  
  /**
   * Does the given search string exist as an exact node in the tree, possibly leading to data.
   * In terms of a trie for "cat", only "cat" will return true, "ca" will return false.
   */
  @ReadAccess
  public boolean existsExact(String search);

  /**
   * Performs a search for only values with the given key.   
   * This visits all locations that strictly match the prefix and/or
   * exact word at the end, and stops at the first diverging nodes.
   * 
   * @param search given search value to find matches for
   * @param visitor class that is seeded with all found matches and can 
   *        hard limit the set, or do other custom processing
   */
  @ReadAccess
  public void matchPrefix(String search, TernarySearchTreeVisitor<T> visitor);
  
  /**
   * Looks for an exact match to the entire WORD.   This is similar to its
   * use in trie to see determine a word exists, or not.   Key difference
   * from {@link #matchPrefix} is that prefix substrings will not match.
   */
  @ReadAccess
  public void matchExact(String search, TernarySearchTreeVisitor<T> visitor);
 
  /**
   * This allows the search over TST nodes looking for matches within
   * the Levenshtein distance.
   */
  @ReadAccess
  public void matchNear(String search, int maxDistance, TernarySearchTreeVisitor<T> visitor);
  
  /**
   * Visit every node in the tree
   */
  @ReadAccess
  public void visitAll(TernarySearchTreeVisitor<T> visitor);
  
  /**
   * The number of items in the tree.
   */
  @ReadAccess
  public int size();
}
