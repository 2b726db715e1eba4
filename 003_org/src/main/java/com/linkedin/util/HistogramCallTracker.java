package com.linkedin.util;

/**
 * Keeps track of latency and errors for method calls or other operations.
 * Also provides a breakdown of calls and errors by latency bucket.
 */
public interface HistogramCallTracker extends CallTracker
{

  /**
   * Determines the approximate number of calls in a
   * given bucket in a histogrammed call tracker/
   * counter.  The resolution of this approximation
   * depends on the exact implementation of the
   * interface.  Implementation should provide and
   * document their approximation techniques.
   * 
   * @param name [IN] - the bucket to query
   * @return see description
   */
  long getCallsForBucket(String name);
}
