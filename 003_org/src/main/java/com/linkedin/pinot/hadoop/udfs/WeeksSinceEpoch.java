/*
 * Pig eval function that turns the millisecond timestamp in the first tuple field into the count
 * of complete weeks since the epoch.
 */
package com.linkedin.pinot.hadoop.udfs;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;
import org.joda.time.MutableDateTime;
import org.joda.time.Weeks;

public class WeeksSinceEpoch extends EvalFunc<Long> {
  @Override
  public Long exec(Tuple input)
      throws IOException {
    long timeStampSinceMilliseconds = (Long) input.get(0);
    MutableDateTime epoch = new MutableDateTime();
    epoch.setMillis(0); // Set to Epoch time
    MutableDateTime currentDate = new MutableDateTime();
    currentDate.setMillis(timeStampSinceMilliseconds);
    // Partial weeks are dropped: 20 days (1,728,000,000 ms) gives 2, and timestamps before the
    // epoch give negative counts.
    long weeks = Weeks.weeksBetween(epoch, currentDate).getWeeks();
    return weeks;
  }
}
