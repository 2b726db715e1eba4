package com.linkedin.util.tst;

/**
 * Implementations call startVisit once before any visit and endVisit once afterwards, even when
 * matching throws.
 */
public interface TernarySearchTreeVisitor<T extends Searchable>
{
  void startVisit();

  /*
   * @param distance --> this is the difference between the query and the result
   * 
   * @return true to short-circuit (or 'cut-off') the visit process.
   * In other words, if 'true' is returned, no further nodes are visited.
   */
  boolean visit(T nodeData, int distance);

  void endVisit();
}
