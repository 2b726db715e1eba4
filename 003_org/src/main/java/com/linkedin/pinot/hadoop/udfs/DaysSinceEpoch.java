/*
 * Pig eval function that takes the millisecond timestamp in the first tuple field and returns how
 * many whole days have passed since the epoch; a null field fails when unboxed.
 */
package com.linkedin.pinot.hadoop.udfs;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;
import org.joda.time.Days;
import org.joda.time.MutableDateTime;

public class DaysSinceEpoch extends EvalFunc<Long> {
  @Override
  public Long exec(Tuple input)
      throws IOException {
    long timeStampSinceMilliseconds = (Long) input.get(0);
    MutableDateTime epoch = new MutableDateTime();
    epoch.setMillis(0); // Set to Epoch time
    MutableDateTime currentDate = new MutableDateTime();
    currentDate.setMillis(timeStampSinceMilliseconds);
    // Only complete days count, so 36 hours (129,600,000 ms) gives 1, and timestamps before the
    // epoch give negative counts.
    long days = Days.daysBetween(epoch, currentDate).getDays();
    return days;
  }
}
