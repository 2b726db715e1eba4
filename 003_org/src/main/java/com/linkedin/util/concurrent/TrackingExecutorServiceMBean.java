/*
 * Management interface: thread-pool readings plus a switch for rollover logging.
 */
package com.linkedin.util.concurrent;

public interface TrackingExecutorServiceMBean extends ThreadPoolInstrumentation
{
  
  public boolean isLogEnabled();
  public void setLogEnabled(boolean logEnabled);

}
