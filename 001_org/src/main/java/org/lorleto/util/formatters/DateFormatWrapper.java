/*
 * Wraps a DateFormat so each thread lazily gets its own instance, since DateFormat is not safe for
 * concurrent use. Every public method goes through get(), so format, parse and setTimeZone act
 * only on the calling thread's copy.
 */
package org.lorleto.util.formatters;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatWrapper
{
  private final ThreadLocal<DateFormat> dateFormat;

  public DateFormatWrapper(final String pattern)
  {
    // The default locale is read once here, at construction.
    this(pattern, Locale.getDefault());
  }

  public DateFormatWrapper(final String pattern, final Locale locale)
  {
    this.dateFormat = new ThreadLocal<DateFormat>()
    {
      @Override
      protected DateFormat initialValue()
      {
        return new SimpleDateFormat(pattern, locale);
      }
    };
  }

  public DateFormatWrapper(final int dateStyle, final int timeStyle)
  {
    this.dateFormat = new ThreadLocal<DateFormat>()
    {
      @Override
      protected DateFormat initialValue()
      {
        // Built on each thread's first use, with the default locale at that moment.
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle);
      }
    };
  }

  public DateFormatWrapper(final int dateStyle)
  {
    this.dateFormat = new ThreadLocal<DateFormat>()
    {
      @Override
      protected DateFormat initialValue()
      {
        return DateFormat.getDateInstance(dateStyle);
      }
    };
  }

  public String format(Date date)
  {
    return get().format(date);
  }

  private DateFormat get()
  {
    return this.dateFormat.get();
  }

  public String format(long date)
  {
    // Boxed because DateFormat.format(Object) treats a Number as epoch milliseconds.
    return get().format(Long.valueOf(date));
  }

  /**
   * Other threads, including threads that first use this wrapper later, keep the default time
   * zone.
   */
  public void setTimeZone(TimeZone timeZone)
  {
    get().setTimeZone(timeZone);
  }

  public Date parse(String text) throws ParseException
  {
    return get().parse(text);
  }
}
