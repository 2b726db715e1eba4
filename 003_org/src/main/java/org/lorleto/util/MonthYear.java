/*
 * Holds a year with an optional one-based month, packed into one int as year*100+month, so
 * equality, hashing, toString and compareTo all work on that single number; month 0 marks the
 * month as unknown. Conversions to and from Date, timestamps and a Clock go through a default
 * Calendar, shifting between its zero-based months and the one-based months kept here.
 */
package org.lorleto.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.lorleto.util.clock.Clock;

/**
 * Immutable MonthYear (built with a year and a month).
 * Values are one-based.
 */
public class MonthYear 
  implements Comparable<MonthYear>, Serializable
{
  private static final long serialVersionUID = -4526743872156093972L;

  public static final String MODULE = MonthYear.class.getName();

  public static final int UNDEFINED_MONTH= 0;
  public static final int JANUARY  = 1;
  public static final int FEBRUARY = 2;
  public static final int MARCH    = 3;
  public static final int APRIL    = 4;
  public static final int MAY      = 5;
  public static final int JUNE     = 6;
  public static final int JULY     = 7;
  public static final int AUGUST   = 8;
  public static final int SEPTEMBER= 9;
  public static final int OCTOBER  = 10;
  public static final int NOVEMBER = 11;
  public static final int DECEMBER = 12;
  
  
  public static final MonthYear MONTH_YEAR_1900 = new MonthYear(1900);
  
  /** Year (as in 2006) */
  private final int _year;
  
  /** Month (optional) */
  private final int _month;

  /** YearMonth = Year * 100 + Month */
  private final int _asNumber;
  

  public MonthYear(int year)
  {
    this(year, UNDEFINED_MONTH);
  }

  public MonthYear(int year, int month)
  {
    // Month 0 is accepted as the undefined month, and the year is not range-checked; the packed
    // number, e.g. 200603 for 2006 and 3, is fixed here.
    if(month<0 || month >12) throw new IllegalArgumentException("invalid month: " + month);
    _year = year;
    _month = month;
    _asNumber = _year * 100 + _month;
  }
  
  public int getYear(){  return _year;  }

  public boolean getIsMonthDefined() { return _month != UNDEFINED_MONTH; }
  
  public int getMonth()
  {
    return _month;
  }
  
  public int getAsNumber()
  {
    return _asNumber;
  }
  
  public MonthYear addYears(int y) {
    return new MonthYear(_year + y, _month);
  }
  
  public MonthYear addMonths(int m)
  {
    if( !getIsMonthDefined() ) throw new IllegalArgumentException("month is undefined");
    // Counts months from year 0 with a zero-based month: November 2006 is 2006*12+10 = 24082,
    // adding 3 gives 24085, which splits into year 2007 and month 2.
    int dateInMonth = _year * 12 + (_month - 1);
    dateInMonth += m;
    int newYear = dateInMonth / 12;
    int newMonth = (dateInMonth % 12) + 1;
    return new MonthYear(newYear, newMonth);
  }
  
  public Date getAsDate()
  {
    // Starts from the current instant in the default time zone and overwrites every field down to
    // the millisecond, so only the year and month carry over.
    Calendar cal = Calendar.getInstance();
    
    // initialize with the 1st day of the month, 
    // and current time = 00:00:00 (since we may not know about
    // the actual day and time of that month)
    cal.set(Calendar.MILLISECOND, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    // Day 1 is set so that a day taken from today, such as the 31st, cannot roll a shorter month
    // into the next one when the calendar resolves its fields.
    cal.set(Calendar.DATE, 1);
    // remember the year/month
    if( getIsMonthDefined() )
      cal.set(Calendar.MONTH, _month-1);
    else
      cal.set(Calendar.MONTH, 0);
    cal.set(Calendar.YEAR, _year);
    
    return cal.getTime();
  }
  
  public boolean before(MonthYear o)
  {
    // When either side lacks a month only years are compared, so 2006 without a month is neither
    // before nor after 200603.
    if( getIsMonthDefined() && o.getIsMonthDefined() )
      return _asNumber < o._asNumber;
    else
      return _year < o._year;
  }
  
  public boolean after(MonthYear o)
  {
    if( getIsMonthDefined() && o.getIsMonthDefined() )
      return _asNumber > o._asNumber;
    else 
      return _year > o._year;
  }
  
  
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (! (o instanceof MonthYear))
    {
      return false;
    }
    final MonthYear monthYear = (MonthYear) o;
    if (_asNumber != monthYear._asNumber)
    {
      return false;
    }
    return true;
  }
  
  
  public int compareTo(MonthYear o)
  {
    if( getIsMonthDefined() && o.getIsMonthDefined() )
      return _asNumber - o._asNumber;
    else
      return _asNumber - o._asNumber;
  }
  
  @Override
  public int hashCode(){  return _asNumber;  }
  
  @Override
  public String toString(){ return String.valueOf( _asNumber );  }
  
  
  /*======================================
   * Utilities
   */
  public static MonthYear createFromNumber(int i)
  {
    // Inverse of getAsNumber: 200603 splits into year 2006 and month 3, and a remainder above 12
    // makes the constructor throw.
    int y = i / 100;
    int m = i % 100;
    return new MonthYear(y, m);
  }
  
  public static MonthYear createFromNumber(Integer i)
  {
  	if( i == null ) return null;
    return createFromNumber( i.intValue() );
  }

  public static MonthYear createFromDate(Date d)
  {
    if(d==null) return null;
    return createFromTimestamp(d.getTime());
  }

  public static MonthYear createFromTimestamp(long timestamp)
  {
    final Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timestamp);
    // Calendar months are zero-based, hence the +1.
    return new MonthYear( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1 );
  }
  
  public static MonthYear createCurrent(Clock clock)
  {
    final Calendar cal = Calendar.getInstance();
    // Same as createFromTimestamp, but the instant comes from the given Clock, so tests can pin
    // the current month.
    cal.setTimeInMillis( clock.currentTimeMillis() );
    return new MonthYear( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1 );
  }
}
