/*
 * Turns each queue size change into at most one event per crossing, with hysteresis. Reaching the
 * maximum fires maximumReached once. Falling back to the minimum or below fires
 * minimumReachedAfterMaximum once. Sizes strictly between the bounds change nothing.
 */
package org.lorleto.util;

/**
 * Monitors a job queue
 */
public class JobQueueMonitoring
  implements JobQueueListener
{
  private final int _minimum;
  private final int _maximum;
  private final JobQueueMonitor _monitor;

  /**
   * Remembers that maximumReached has been sent, so repeated large sizes do not fire again until
   * the minimum is reached.
   */
  private boolean _maximumReached = false;

  public JobQueueMonitoring(int minimum, int maximum, JobQueueMonitor monitor)
    throws IllegalArgumentException
  {
    if(minimum<0) throw new IllegalArgumentException("minimum should be >=0");
    if(minimum>=maximum) throw new IllegalArgumentException("minimum should be < maximum");
    if(monitor==null) throw new IllegalArgumentException("monitor is null");
    _minimum = minimum;
    _maximum = maximum;
    _monitor = monitor;
  }

  public JobQueueMonitoring(int target, int minpct, int maxpct, JobQueueMonitor monitor)
    throws IllegalArgumentException
  {
    // Bounds are percentages of target, truncated by integer division: target 200 with 10 and 80
    // gives minimum 20 and maximum 160.
    this(target*minpct/100, target*maxpct/100, monitor);
  }

  public void sizeChanged(int size)
  {
    if(size>=_maximum)
    {
      if(!_maximumReached)
      {
        _maximumReached = true;
        _monitor.maximumReached();
      }
    }
    else if(size<=_minimum)
    {
      if(_maximumReached)
      {
        _maximumReached = false;
        _monitor.minimumReachedAfterMaximum();
      }
    }
  }
}
