package org.lorleto.util.clock;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ClockUtils
{
   private ClockUtils()
   {
   }


   /**
    * Retrieves the current system timestamp as seconds. This timestamp is taken from 
    * the system clock.
    *  
    * @return the current system timestamp as seconds
    */
   public static long currentTimeSeconds()
   {
      // Always reads the system clock, never the one set in ClockSingleton.
      return currentTimeSeconds(SystemClock.instance());
   }

   /**
    * Retrieves the current timestamp as seconds. This timestamp is taken from the given
    * clock.
    * @param clock The clock
    * @return the current timestamp of the given clock as seconds
    */
   public static long currentTimeSeconds(Clock clock)
   {
      // Integer division truncates toward zero, so 1999 ms gives 1 s and -1500 ms gives -1 s.
      return clock.currentTimeMillis() / Clock.SECOND_IN_MS;
   }

   /**
    * Retrieves the current timestamp as milliseconds. This timestamp is taken from 
    * the system clock.
    * 
    * @return the current timestamp as milliseconds
    */
   public static long currentTimeMillis()
   {
      return currentTimeMillis(SystemClock.instance());
   }

   /**
    * Retrieves the current time stamp as milliseconds. This timestamp is taken from the given
    * clock.
    * @param clock The clock
    * @return the current timestamp of the given clock as milliseconds
    */
   public static long currentTimeMillis(Clock clock)
   {
      return clock.currentTimeMillis();
   }



   public static boolean isExpired(Clock clock, long timeAsMillis)
   {
      return isExpired(clock.currentTimeMillis(), timeAsMillis);
   }

   public static boolean isExpired(long now, long timeAsMillis)
   {
      // Strictly earlier than now, so a time equal to now is not yet expired.
      return timeAsMillis < now;
   }

   /**
    * Whole days between two calendars, in either order. Both are first cut to local midnight, so
    * 23:00 and 01:00 the next day count as 1. Adding each DST_OFFSET makes two midnights 23 h
    * apart across a spring-forward change compare as 24 h, which gives 1, not 0. Long division
    * drops any remainder.
    */
   public static int getDifferenceInDays(Calendar calendarOne, Calendar calendarTwo)
   {
      final Date truncatedDateOne = truncateToBeginningOfDay(calendarOne.getTime());
      final Date truncatedDateTwo = truncateToBeginningOfDay(calendarTwo.getTime());

      // need to adjust for DST so times are compared to the same thing
      return (int) (Math.abs((truncatedDateOne.getTime() + dstOffsetAt(calendarOne, truncatedDateOne))
            - (truncatedDateTwo.getTime() + dstOffsetAt(calendarTwo, truncatedDateTwo))) / Clock.DAY_IN_MS);
   }

   private static int dstOffsetAt(Calendar c, Date date)
   {
      final Calendar copy = (Calendar) c.clone();
      copy.setTime(date);
      return copy.get(Calendar.DST_OFFSET);
   }

   /**
    * Both dates are read in the default time zone.
    */
   public static int getDifferenceInDays(Date dateOne, Date dateTwo)
   {
      Calendar cal1 = getCalendarInstance(dateOne);
      Calendar cal2 = getCalendarInstance(dateTwo);

      return getDifferenceInDays(cal1, cal2);
   }


   /**
    * Moves the date to the last day of its month, keeping the time of day.
    * 
    * @param date of which the month will be rounded to
    *
    * @return last day of the month of the given date. 
    */
   public static Date roundToEndOfMonth(Date date)
   {
      Calendar cal = getCalendarInstance(date);

      roundToEndOfMonth(cal);

      return cal.getTime();
   }
   
   /**
    * Mutates c in place and keeps the time of day.
    */
   public static void roundToEndOfMonth(Calendar c) 
   {
      // Jan 31 plus one month clamps to Feb 28 (or 29). Setting day 1 and subtracting a day then
      // lands on Jan 31. Going through the first of the next month finds the last day whatever the
      // starting day.
      c.add(Calendar.MONTH, 1);
      c.set(Calendar.DAY_OF_MONTH, 1);
      c.add(Calendar.DATE, -1);
   }

   /**
    * Truncates the Calendar to the smallest denomination of the Timespan.TimeUnit passed as argument
    * @param c The Calendar to truncate
    * @param timeUnit The timeUnit to truncate to
    */
   public static void truncateTo(Calendar c, Timespan.TimeUnit timeUnit)
   {
      if (timeUnit == Timespan.TimeUnit.YEAR)
      {
         c.set(Calendar.DAY_OF_YEAR, 1);   // set day to Jan 1
      }
      else if (timeUnit == Timespan.TimeUnit.MONTH)
      {
         c.set(Calendar.DAY_OF_MONTH, 1);   // set day to first day of the month
      }
      else if (timeUnit == Timespan.TimeUnit.WEEK)
      {
         // Moves to the first day of the calendar's current week, which depends on the locale.
         c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
      }

      // YEAR, MONTH and WEEK clear the whole time of day; each smaller unit falls through to clear
      // every field below it. MILLISECOND leaves the calendar unchanged.
      switch (timeUnit)
      {
         case YEAR :
         case MONTH :
         case WEEK : c.set(Calendar.HOUR_OF_DAY, 0);
                     c.set(Calendar.MINUTE, 0);
                     c.set(Calendar.SECOND, 0);
                     c.set(Calendar.MILLISECOND, 0);
                     break;
         case DAY :  c.set(Calendar.HOUR_OF_DAY, 0);
         case HOUR : c.set(Calendar.MINUTE, 0);
         case MINUTE : c.set(Calendar.SECOND, 0);
         case SECOND : c.set(Calendar.MILLISECOND, 0);
                       break;
         default :
                       break;
      }
   }

   /**
    * Sets calendar time to beginning on day ('00:00:00.000')
    * using the calendar passed by the caller
    *  
    * @param c The Calendar to round (truncate)
    */
   public static void truncateToBeginningOfDay(Calendar c)
   {
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
   }

   
   /**
    * Sets calendar time to beginning on day ('00:00:00.000')
    * using local calendar instance
    *  
    * @param date to round 
    * @return the Date representing the beginning of day in the default locale
    */
   public static Date truncateToBeginningOfDay(Date date)
   {
      final Calendar cal = getCalendarInstance(date);

      truncateToBeginningOfDay(cal);

      return cal.getTime(); 
   }

   /**
    * Set a calender to the last second of the given day.
    *
    * @param c calender to be truncated/rounded 
    */
   public static void roundToLastSecondOfDay(Calendar c)
   {
      // From 00:00:00.000, plus one day minus one second gives 23:59:59.000. The milliseconds stay
      // 0.
      truncateToBeginningOfDay(c);
      c.add(Calendar.DAY_OF_MONTH, 1);
      c.add(Calendar.SECOND, -1);
   }

   /**
    * Set a date to the last second of the given day.
    *
    * @param date date to be truncated/rounded to end of day.
    *
    * @return next day minus one second. 
    */
   public static Date roundToLastSecondOfDay(Date date)
   {
      final Calendar cal = getCalendarInstance(date);

      roundToLastSecondOfDay(cal);

      return cal.getTime();
   }

   
   /**
    * Sets the calendar to the specified HMS. 
    *   
    * @param date assumed local TZ
    * @param hour of the day in 24 hour format
    * @param minute of the hour
    * @param second of the minute 
    */
   public static void setHMS(Calendar date, int hour, int minute, int second)
   {
      // Milliseconds are always cleared, so the result is exactly hh:mm:ss.000. With the default
      // lenient calendar, out-of-range values roll over: hour 24 gives 00:00 the next day.
      date.set(Calendar.HOUR_OF_DAY, hour);
      date.set(Calendar.MINUTE, minute);
      date.set(Calendar.SECOND, second);
      date.set(Calendar.MILLISECOND, 0);
   }

   
   /**
    * Rounds the date to the specified HMS specified. 
    *   
    * @param date assumed local TZ
    * @param hour of the day in 24 hour format
    * @param minute of the hour
    * @param second of the minute 
    * @return date representing time in specified HMS format
    */
   public static Date setHMS(Date date, int hour, int minute, int second)
   {
      final Calendar cal = getCalendarInstance(date);

      setHMS(cal, hour, minute, second);

      return cal.getTime();
   }

   /**
    * Returns date that is offset from current system time by specified days.
    * If offset is positive, return date will be forward with respect to today’s system
    * date. Conversely a negative offset will cause return date to be 
    * behind (before) today’s date.
    *    
    * @param offsetInDays number of days used to offset today’s date
    * @return date that‘s offset from today’s date by specified number of days
    */
   public static Date getOffsetDate(int offsetInDays)
   {
      // Reads the clock held by ClockSingleton, so replacing that clock shifts "today". The time
      // of day is kept.
      return getOffsetDate(ClockSingleton.currentDate(), offsetInDays);
   }

   
   /**
    * Returns date that is offset from the passed date by the given amount of days.
    * If offset is positive, return date will be forward with respect to the passed
    * date. Conversely a negative offset will cause return date to be 
    * behind (before) the passed date.
    *    
    * @param theDate the date to offset
    * @param offsetInDays number of days used to offset the passed date
    * @return date that‘s offset from the passed date by specified number of days
    */
   public static Date getOffsetDate(Date theDate, int offsetInDays)
   {
      // Zero returns the same Date instance, not a copy. Any other offset returns a new Date.
      if (offsetInDays == 0)
      {
         return theDate;
      }

      Calendar calendar = getCalendarInstance(theDate);

      // Adding calendar days keeps the local time of day across DST changes, unlike adding 24-hour
      // blocks.
      calendar.add(Calendar.DAY_OF_MONTH, offsetInDays);

      return calendar.getTime();
   }

   /**
    * Returns local calendar instance with the date field set.
    * 
    * @param theDate to initialize the calendar with
    * @return locale calendar instance
    */
   private static Calendar getCalendarInstance(Date theDate)
   {
      // Default time zone and locale, with a new Calendar per call, so callers may mutate it
      // freely.
      final Calendar calendar = Calendar.getInstance();
      calendar.setTime(theDate);

      return calendar;
   }

   /**
    * This method takes a currentTimeMillis timestamp and adds a 
    * millisecondsOffset to it. This way we don't need any further
    * date-adding-midnight-switching hacks here... We simply 
    * convert back to millis, add the offset, and return a Date!
    * 
    * @param offset in (floating point) days
    * @return Date with specified offset applied
    */
   public static Date getOffsetDate(float offset)
   {
      // Calculate Date Object from millis/offset 
      // Uses fixed 24-hour days, so across a DST change the local time of day shifts by an hour.
      // offset times DAY_IN_MS is evaluated in float and rounded to float precision before the
      // cast; 0.5 gives 43200000 ms.
      return new Date(ClockSingleton.currentTimeMillis() + (long)(offset * Clock.DAY_IN_MS));
   }


   /**
    * Do a Calendar.Add but respect the LAST day of month rule
    * 
    * @param dayOfMonthToUse the day of month to aim for in each month
    * @param startDate to use as a base
    * @param durationInMonths some number
    * @return date with the specified duration added
    */
   public static Date addMonths(int dayOfMonthToUse, Date startDate, int durationInMonths)
   {
      
      Calendar startCal = getCalendarInstance(startDate);

      // Every step aims for this same day, clamped to each month's length. A duration of zero or
      // less performs no step and returns the start instant.
      int trueDayOfMonth = dayOfMonthToUse ;

      // Use Defensive copying. Until this method is done, the returned computedCal is not valid
      Calendar computedCal = Calendar.getInstance();
      
      // Initialize as currentCal
      computedCal.setTime(startCal.getTime());
      for (int i = 0; i < durationInMonths; i++) {
         computedCal = addMonth(trueDayOfMonth, computedCal);
      }

      return computedCal.getTime();
   }


   /**
    * Do a Calendar.Add but respect the LAST day of month rule
    * 
    *    
    * @param startDate to use as a base
    * @param durationInMonths some number
    * @return date with the specified duration added
    */
   public static Date addMonths(Date startDate, int durationInMonths)
   {
      Calendar startCal = getCalendarInstance(startDate);

      // Resolve the trueDayOfMonth from the startDate used to initialized.  Once computedCal is set, it will not 
      // possible to determine if the user intend to use the 31 st day or the Last Day of month 
      // (e.g. February 28/29, etc).
      int trueDayOfMonth = startCal.get(Calendar.DAY_OF_MONTH);

      // Use Defensive copying. Until this method is done, the returned computedCal is not valid
      Calendar computedCal = Calendar.getInstance();
      
      // Initialize as currentCal
      computedCal.setTime(startCal.getTime());
      // Stepping one month at a time with the remembered day keeps a short month from shortening
      // later ones. Jan 31 plus 2 months gives Feb 28, then Mar 31, not Mar 28.
      for (int i = 0; i < durationInMonths; i++) {
         computedCal = addMonth(trueDayOfMonth, computedCal);
      }

      return computedCal.getTime();
   }
   

   /**
    * Make sure add is done with respect to the LAST day of the month.
    * This method not intended to be used standalone unless the caller know why to use.
    * 
    * @param trueDayOfMonth the day of month to aim for
    * @param targetDateToIncrement to use as a base
    * @return the incremented calendar
    */
   public static Calendar addMonth(int trueDayOfMonth, Calendar targetDateToIncrement) {

      // Days 1 to 28 exist in every month, so adding a month cannot clamp here. The passed
      // calendar is mutated and returned, and the time of day is kept.
      if (trueDayOfMonth <= 28) {
         targetDateToIncrement.add(Calendar.MONTH, 1);
         targetDateToIncrement.set(Calendar.DATE, trueDayOfMonth);
      } else {
         // start by setting date to 1 so we don't have Jan 31 + 1 month
         // = March 3 when we want last day of month
         targetDateToIncrement.set(Calendar.DATE, 1);
         // With a lenient calendar, a month index past December rolls over to January of the next
         // year.
         targetDateToIncrement.set(Calendar.MONTH, targetDateToIncrement.get(Calendar.MONTH) + 1);

         // Aiming for day 30 gives Feb 28 (or 29) but Mar 30. Aiming for 31 gives Apr 30.
         int numDaysInMonth = targetDateToIncrement.getActualMaximum(Calendar.DAY_OF_MONTH);

         // requested day of month fits in the current month
         if (numDaysInMonth > trueDayOfMonth) {
            targetDateToIncrement.set(Calendar.DAY_OF_MONTH, trueDayOfMonth);
         } else {
            // use last day of month
            targetDateToIncrement.set(Calendar.DAY_OF_MONTH, numDaysInMonth);
         }
      }

      return targetDateToIncrement;
   }

   
   /**
    * Retrieves a TimeZone whose time is the given number of hours different from
    * GMT, as a custom "GMT+hh:mm" zone id. 
    * <p/>
    * Note that the timezone this method returns will assume no daylight saving,
    * so be sure to see if the country you are calling from observes it and
    * handle it accordingly.
    *
    * @param gmtOffset a number indicating the time difference between GMT and
    * the given location's time as a floating point number; a fractional part
    * is rendered as 30 minutes
    *
    * @return a TimeZone representing zone with a gmtOffset equal to the passed
    * parameter
    */
   public static TimeZone getTimezone(float gmtOffset)
   {
      // 5.5 gives "GMT+05:30", -8 gives "GMT-08:00" and -3.5 gives "GMT-03:30". Hours below 10 are
      // padded to two digits. Any non-zero fraction is written as 30 minutes. The sign comes from
      // the whole value, so -0.5 gives "GMT-00:30".
      StringBuilder offset = new StringBuilder();
      offset.append("GMT");   // NOI18N
      offset.append(gmtOffset >= 0 ? "+" : "-");   // NOI18N
      if (Math.abs(gmtOffset) < 10)
      {
         offset.append("0");   // NOI18N
      }
      offset.append(String.valueOf(Math.abs((int)gmtOffset)));
      offset.append(":");   // NOI18N
      if (Math.floor(gmtOffset) == gmtOffset)
      {
         offset.append("00");   // NOI18N
      }
      else
      {
         offset.append("30");   // NOI18N
      }

      return TimeZone.getTimeZone(offset.toString());
   }


   /**
    * Tests if the <code>time</code> is later than the system clock's current
    * time minus the specified timespan.
    * 
    * @param time The date to test
    * @param delta the Timespan delta to use
    * @return {@code true} if <code>time</code> lies after the current system
    *     time minus <code>delta</code>, {@code false} otherwise
    */
   public static boolean isDateWithin(long time, Timespan delta) 
   {
      // Reads the system clock directly, not ClockSingleton.
      return isDateWithin(time, SystemClock.instance().currentTimeMillis(), delta);
   }
   
   /**
    * Tests if the <code>date</code> is later than <code>currentDate</code>
    * minus the specified timespan.
    * 
    * @param date The date to test
    * @param currentDate the current date
    * @param delta the Timespan delta to use
    * @return {@code true} if <code>date</code> lies after <code>currentDate</code>
    *     minus <code>delta</code>, {@code false} otherwise
    */
   public static boolean isDateWithin(long date, long currentDate, Timespan delta) 
   {
      // The comparison is strict. With currentDate 10000 and a 3000 ms delta, 7001 is within but
      // 7000 is not.
      return currentDate - delta.getDurationInMilliseconds() < date;
   }


   /**
    * Returns the hour of the week of the given moment, counted from Sunday 00:00 
    * (0-based index).
    * 
    * <pre>
    *    0-23 (1st day), 24-47 (2nd day), 48-71 (3rd day)..
    * </pre>
    * 
    * @param presentMoment
    *          the date to measure hours/days against.
    * @return hour of the week (0-based index).
    */
   public static int resolveHourOfWeek(Date presentMoment)
   {
      Calendar cal = Calendar.getInstance();
      cal.setTime(presentMoment);  
      
      // DAY_OF_WEEK is 1 for Sunday, so Monday 10:00 gives (2-1)*24+10 = 34. Results range from 0
      // to 167.
      return (cal.get(Calendar.DAY_OF_WEEK) - 1) * 24 + cal.get(Calendar.HOUR_OF_DAY);
   }
   
   /**
    * Scale 0, so the division below rounds to whole days.
    */
   public static final BigDecimal MILLIS_PER_DAY_BD = new BigDecimal(Clock.DAY_IN_MS) ;
   
   /**
    * Computes the difference in day dates between an interval of two {@link Calendar} objects
    * <p>
    * If endDate is not after startDate, 0 is returned
    * <p>
    * This method is similar to {@link ClockUtils#getDifferenceInDays(Calendar, Calendar)} but
    * allows specifying the rounding mode.
    * @param startDate The start Calendar
    * @param endDate The  end Calendar
    * @param roundingMode The rounding mode used
    * @return the difference in days of the two Calendars dates
    */
   public static int getDaysBetween(Calendar startDate, Calendar endDate, RoundingMode roundingMode)
   {
      // Equal instants also return 0.
      if (!startDate.before(endDate))
      {
         return 0 ;
      }

      // Shift both instants by their zone offsets so DST changes don't skew the day count
      long startMillis = startDate.getTimeInMillis() ;
      long endMillis = endDate.getTimeInMillis() ;
      // getOffset includes DST at each instant, so the difference is in local wall-clock time.
      // Local midnight to the next local midnight over a spring-forward change is 23 h of real
      // time but 24 h here.
      startMillis += (long) startDate.getTimeZone().getOffset(startMillis) ;
      endMillis += (long) endDate.getTimeZone().getOffset(endMillis) ;
      
      // The quotient keeps the dividend's scale of 0, so 36 hours gives 2 with HALF_UP and 1 with
      // FLOOR. UNNECESSARY throws ArithmeticException on any remainder. intValueExact throws if
      // the count exceeds int.
      return new BigDecimal(endMillis - startMillis)
                       .divide(MILLIS_PER_DAY_BD,roundingMode)
                       .intValueExact() ;
   }
   
   /**
    * Computes the difference in day dates between an interval of two {@link Date} objects
    * <p>
    * If endDate is not after startDate, 0 is returned
    * <p>
    * This method is similar to {@link ClockUtils#getDifferenceInDays(Date, Date)} but
    * allows specifying the rounding mode.
    * @param startDate The start Date
    * @param endDate The  end Date
    * @param roundingMode The rounding mode used
    * @return the difference in days of the two Dates dates
    */
   public static int getDaysBetween(Date startDate, Date endDate, RoundingMode roundingMode)
   {
      // Both dates are read in the default time zone.
      final Calendar startCal = getCalendarInstance(startDate);
      final Calendar endCal = getCalendarInstance(endDate);
      
      return getDaysBetween(startCal, endCal, roundingMode);
   }
 
}
