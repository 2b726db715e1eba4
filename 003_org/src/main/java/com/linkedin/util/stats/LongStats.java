package com.linkedin.util.stats;

/**
 * Stats about long values
 * 
 * This interface only exposes read methods.
 * 
 */
public interface LongStats
{
  /**
   * @return number of recorded samples
   */
  int getCount();
  
  /**
   * @return average of samples
   */
  double getAverage();
  
  /**
   * @return standard deviation of samples
   */
  double getStandardDeviation();
  
  /**
   * @return minimum sample value
   */
  long getMinimum();
  
  /**
   * @return maximum sample value
   */
  long getMaximum();
  
  /**
   * @return the tick at 50% rank
   */
  long get50Pct();
  
  /**
   * @return the tick at 90% rank
   */  
  long get90Pct();
  
  /**
   * @return the tick at 95% rank
   */
  long get95Pct();
  
  /**
   * @return the tick at 99% rank
   */
  long get99Pct();
}
