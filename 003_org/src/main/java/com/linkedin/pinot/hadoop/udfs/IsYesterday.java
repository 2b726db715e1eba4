/*
 * Pig filter that keeps a row only when its millisecond timestamp falls on the calendar day before
 * today, with both days taken in the JVM's default time zone.
 */
package com.linkedin.pinot.hadoop.udfs;

import java.io.IOException;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.apache.pig.FilterFunc;
import org.apache.pig.data.Tuple;
import org.joda.time.MutableDateTime;

public class IsYesterday extends FilterFunc {
  private static Logger logger = Logger.getLogger(IsYesterday.class);

  @Override
  public Boolean exec(Tuple input)
      throws IOException {
    // A null or empty tuple is filtered out instead of raising an error.
    if ((null == input) || (input.size() == 0)) {
      return false;
    }

    long timeStampSinceMilliseconds = (Long) input.get(0);
    Calendar yesterday = Calendar.getInstance();
    // Calendar.add rolls month and year over, so on the first of a month this lands on the last
    // day of the previous month.
    yesterday.add(Calendar.DATE, -1);

    MutableDateTime yesterdayDateTime = new MutableDateTime(yesterday.getTimeInMillis());
    MutableDateTime incomingDateTime = new MutableDateTime(timeStampSinceMilliseconds);
    return isSameDate(yesterdayDateTime, incomingDateTime);
  }

  /**
   * Compares day, month and year and ignores the time of day.
   */
  private boolean isSameDate(MutableDateTime time1, MutableDateTime time2) {
    return (time1.getDayOfMonth() == time2.getDayOfMonth()) && (time1.getMonthOfYear() == time2.getMonthOfYear())
        && (time1.getYear() == time2.getYear());
  }
}
