/*
 * Pig eval function that turns the millisecond timestamp in the first tuple field into the count
 * of complete years since the epoch.
 */
package com.linkedin.pinot.hadoop.udfs;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;
import org.joda.time.MutableDateTime;
import org.joda.time.Years;

public class YearsSinceEpoch extends EvalFunc<Long> {
  @Override
  public Long exec(Tuple input)
      throws IOException {
    long timeStampSinceMilliseconds = (Long) input.get(0);
    MutableDateTime epoch = new MutableDateTime();
    epoch.setMillis(0); // Set to Epoch time
    MutableDateTime currentDate = new MutableDateTime();
    currentDate.setMillis(timeStampSinceMilliseconds);
    // Partial years are dropped, so 400 days after the epoch gives 1, and timestamps before the
    // epoch give negative counts.
    long years = Years.yearsBetween(epoch, currentDate).getYears();
    return years;
  }

}
