/*
 * Collects visited tree data both into one list in visit order and into lists keyed by distance,
 * accepting every item unless a subclass overrides match; visit returns true once the accepted
 * count reaches the cap.
 */
package com.linkedin.util.tst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic implementation a non-i18n application would want to use.
 */
public class SimpleTernarySearchTreeVisitor<T extends Searchable> extends BaseTernarySearchTreeVisitor<T>
{
  private Map<Integer, List<T>> _distanceResultsMap = new HashMap<Integer, List<T>>();
  private List<T> _results = new ArrayList<T>();
  
  private final int _maxResults;
  
  /**
   * Simple default constructor limiting to a reasonable number of Matches.
   */
  public SimpleTernarySearchTreeVisitor()
  {
    this(10000);
  }
  
  public SimpleTernarySearchTreeVisitor(int maxResults)
  {
    _maxResults = maxResults;
  }
  
  @Override
  public boolean visit(T nodeData, int distance)
  {
    if (match(nodeData, distance))
    {
      _results.add(nodeData);
      
      List<T> distanceResults = _distanceResultsMap.get(distance);
      if (distanceResults == null)
      {
        distanceResults = new ArrayList<T>();
        _distanceResultsMap.put(distance, distanceResults);
      }
      distanceResults.add(nodeData);
    }
    // Checked even when the item is rejected, so with maxResults of 0 or less this returns true
    // from the first call.
    return _results.size() >= _maxResults;
  }
  
  /**
   * Hook for subclasses; a rejected item lands in neither list.
   */
  protected boolean match(T nodeData, int distance)
  {
    return true;
  }
  
  public List<T> getResults()
  {
    return _results;
  }
  
  public List<T> getResults(int distance)
  {
    List<T> results = _distanceResultsMap.get(distance);
    // An unseen distance yields an immutable empty list rather than null.
    return results == null ? Collections.<T>emptyList() : results;
  }
  
  public boolean hasResults()
  {
    return _results.size() > 0;
  }
}
