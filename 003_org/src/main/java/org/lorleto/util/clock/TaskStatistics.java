/*
 * Declares how named tasks are timed between startTask and stop, and how per-task call, error and
 * timing totals are read back or reset.
 */
package org.lorleto.util.clock;

import java.util.Date;

public interface TaskStatistics
{
   void startTask(String name);
   void stop();
   void stop(Throwable error);

   interface TaskStats
   {
      String getTaskName();
      int getCallCount();
      long getTotalTime();
      long getAverageTime();
      int getErrorCount();
      boolean isReset();
   }

   Date getLastRefreshDate();

   int getAverageValueCount();

   void reset();

   TaskStats[] getTaskStatistics();

}
