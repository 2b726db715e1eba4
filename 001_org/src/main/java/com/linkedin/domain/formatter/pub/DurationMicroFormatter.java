package com.linkedin.domain.formatter.pub;

import com.linkedin.util.Duration;

import org.lorleto.util.formatters.Formatter;

/**
 * A duration format for microformat.
 *
 */
public class DurationMicroFormatter implements Formatter
{
    private static final String PERIOD = "P";
    private static final String YEAR = "Y"; 
    private static final String MONTH = "M"; 
    private static final String DAY = "D";
    
  /*
   * (non-Javadoc)
   * 
   * @see org.lorleto.util.formatters.Formatter#format(java.lang.Object)
   */
  public String format(Object o)
  {
    // Null is let through on purpose and formats as "". Any other non-Duration type throws.
    if (o == null || o instanceof Duration)
    {
      return format((Duration) o);
    }
    throw new IllegalArgumentException("DurationFormatter cannot format "
        + o.getClass().getName());
  }

  /**
   * Formats the year and month fractions of the duration, e.g. "P2Y3M".
   */
  public String format(Duration duration)
  {
    // Handle trivial cases
    if (duration == null)
    {
      return "";
    }
    
    // The builder always starts with "P", so a duration whose year and month fractions are both
    // zero formats as "P" alone.
    StringBuilder formattedDuration = new StringBuilder(PERIOD);
    
    //get the year fraction
    int year = duration.getYearFraction(); 
    // Only positive fractions are written; zero and negative values are left out, so year 0 and
    // month 5 give "P5M".
    if(year > 0)
    {
      formattedDuration.append(year).append(YEAR);
    }
    
    //Get the month fraction;
    int month = duration.getMonthFraction();
    if(month > 0)
    {
      formattedDuration.append(month).append(MONTH);
    }
    
    return formattedDuration.toString();
  }
}
