/*
 * Counts the months between the current month and an input that is already a month index
 * (year*12+month); null or missing input yields null.
 */
package telmedex.linkedin.pig.date;

import java.io.IOException;
import java.util.Calendar;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;

public class LIDateToNumberOfMonthsAgo extends EvalFunc<Integer>
{
  @Override
  public Integer exec(Tuple input) throws IOException {
    if (input == null || input.size() != 1)
    {
      return null;
    }

    Number date = (Number)input.get(0);
    
    if (date == null) {
      return null;
    }
    
    Calendar cal = Calendar.getInstance();
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH) + 1;

    int today = LIDateToExpandedDateRange.convertDate(year*100 + month);
    
    // The input is subtracted unconverted, so a yyyymm value here gives a meaningless result.
    return today - date.intValue();
  }
}
