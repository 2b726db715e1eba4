/*
 * Returns epoch millis for midnight on the first day of the month derived from the input, in
 * Joda's default zone; null gives the current month's start.
 */
package telmedex.linkedin.pig.date;

import telmedex.linkedin.hadoop.HadoopUtils;
import telmedex.pig.util.SimpleEvalFunc;

import org.joda.time.DateTime;

public class LIDateToUnix extends SimpleEvalFunc<Long>
{
  public Long call(Number date) {
    if (date == null) {
      return new DateTime().monthOfYear().roundFloorCopy().getMillis();
    }

    int months = HadoopUtils.dateAsMonths(date.intValue(), 11);
    
    // Reads months as a count from year 0 with zero-based months, hence the +1.
    return new DateTime(months/12, months%12 + 1, 1, 0, 0, 0, 0).getMillis();
  }
}
