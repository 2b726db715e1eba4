/*
 * Each schedule reports when it fires and produces the next one.
 */
package org.lorleto.util;

import java.util.Calendar;

public interface Schedule
{
  public Schedule getNextSchedule();

  public long getFireTime();
  
  public Calendar getFireDate();
}
