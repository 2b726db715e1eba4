/*
 * Pig eval function that turns the millisecond timestamp in the first tuple field into the count
 * of complete calendar months since the epoch, in the default time zone.
 */
package com.linkedin.pinot.hadoop.udfs;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;
import org.joda.time.Months;
import org.joda.time.MutableDateTime;

public class MonthsSinceEpoch extends EvalFunc<Long> {
  @Override
  public Long exec(Tuple input)
      throws IOException {
    long timeStampSinceMilliseconds = (Long) input.get(0);
    MutableDateTime epoch = new MutableDateTime();
    epoch.setMillis(0); // Set to Epoch time
    MutableDateTime currentDate = new MutableDateTime();
    currentDate.setMillis(timeStampSinceMilliseconds);
    // Partial months are dropped: a timestamp a little under two months after the epoch gives 1,
    // and earlier timestamps give negative counts.
    long months = Months.monthsBetween(epoch, currentDate).getMonths();
    return months;
  }
}
