package org.lorleto.util.clock;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A duration: a count of one time unit. Its text form is a list of counts with unit suffixes, for
 * example "1h30m" or "2d 5s"; a bare number is milliseconds. Suffixes (case matters): ms, s, m
 * (minute), h, d, w, M (month, 30 days), y (year, 365 days).
 */
public class Timespan implements Comparable<Timespan>, Serializable
{
   private static final long serialVersionUID = 1L;

   public enum TimeUnit
   {
      MILLISECOND(1L, "ms"),
      SECOND(1000L, "s"),
      MINUTE(60L * 1000L, "m"),
      HOUR(60L * 60L * 1000L, "h"),
      DAY(24L * 60L * 60L * 1000L, "d"),
      WEEK(7L * 24L * 60L * 60L * 1000L, "w"),
      MONTH(30L * 24L * 60L * 60L * 1000L, "M"),
      YEAR(365L * 24L * 60L * 60L * 1000L, "y");

      private final long _millisecondsCount;
      private final String _displayChar;

      private TimeUnit(long millisecondsCount, String displayChar)
      {
         _millisecondsCount = millisecondsCount;
         _displayChar = displayChar;
      }

      public long getMillisecondsCount()
      {
         return _millisecondsCount;
      }

      public String getDisplayChar()
      {
         return _displayChar;
      }

      static TimeUnit fromDisplayChar(String s)
      {
         for (TimeUnit unit : values())
         {
            if (unit._displayChar.equals(s)) return unit;
         }
         return null;
      }
   }

   public static final Timespan ZERO_MILLISECONDS = new Timespan(0);

   private static final Pattern PART = Pattern.compile("\\s*(-?\\d+)\\s*(ms|s|m|h|d|w|M|y)?\\s*");

   private final long _duration;
   private final TimeUnit _timeUnit;

   /** A timespan of durationInMilliseconds milliseconds. */
   public Timespan(long durationInMilliseconds)
   {
      this(durationInMilliseconds, TimeUnit.MILLISECOND);
   }

   public Timespan(long duration, TimeUnit timeUnit)
   {
      _duration = duration;
      _timeUnit = timeUnit;
   }

   /** The count, in this timespan's own unit. */
   public long getDuration()
   {
      return _duration;
   }

   public TimeUnit getTimeUnit()
   {
      return _timeUnit;
   }

   /** The whole number of timeUnit this timespan holds (rounded toward zero). */
   public long getDuration(TimeUnit timeUnit)
   {
      return getDurationInMilliseconds() / timeUnit.getMillisecondsCount();
   }

   public long getDurationInMilliseconds()
   {
      return _duration * _timeUnit.getMillisecondsCount();
   }

   /** The time this timespan after clock's current time. */
   public long futureTimeMillis(Clock clock)
   {
      return clock.currentTimeMillis() + getDurationInMilliseconds();
   }

   /**
    * Splits the duration over every unit, largest first, e.g. 90 minutes gives 1 HOUR and 30
    * MINUTE. Each unit is in the map, with a count of 0 when it takes no part. For a negative
    * timespan every count is negative or 0.
    */
   public Map<TimeUnit, Timespan> getCanonicalTimespans()
   {
      Map<TimeUnit, Timespan> res = new EnumMap<TimeUnit, Timespan>(TimeUnit.class);
      long ms = getDurationInMilliseconds();
      TimeUnit[] units = TimeUnit.values();
      for (int i = units.length - 1; i >= 0; i--)
      {
         long count = ms / units[i].getMillisecondsCount();
         ms -= count * units[i].getMillisecondsCount();
         res.put(units[i], new Timespan(count, units[i]));
      }
      return res;
   }

   /** The canonical text form, e.g. "1h30m"; parse reads it back. Zero gives "0ms". */
   public String getCanonicalString()
   {
      long ms = getDurationInMilliseconds();
      if (ms == 0) return "0" + TimeUnit.MILLISECOND.getDisplayChar();
      StringBuilder sb = new StringBuilder();
      if (ms < 0) sb.append('-');
      Map<TimeUnit, Timespan> parts = new Timespan(Math.abs(ms)).getCanonicalTimespans();
      TimeUnit[] units = TimeUnit.values();
      for (int i = units.length - 1; i >= 0; i--)
      {
         long count = parts.get(units[i]).getDuration();
         if (count != 0) sb.append(count).append(units[i].getDisplayChar());
      }
      return sb.toString();
   }

   /**
    * Reads the text form. A single part keeps its unit ("5m" is 5 MINUTE); several parts are added
    * up in milliseconds. A leading '-' negates the whole timespan.
    * @throws IllegalArgumentException if the text is not a timespan
    */
   public static Timespan parse(String s)
   {
      String str = s.trim();
      boolean negative = str.startsWith("-");
      if (negative) str = str.substring(1);
      Matcher m = PART.matcher(str);
      int pos = 0;
      int parts = 0;
      long total = 0;
      Timespan single = null;
      while (pos < str.length())
      {
         if (!m.find(pos) || m.start() != pos || m.group(1).startsWith("-"))
         {
            throw new IllegalArgumentException("not a timespan: " + s);
         }
         TimeUnit unit = m.group(2) == null ? TimeUnit.MILLISECOND : TimeUnit.fromDisplayChar(m.group(2));
         long count = Long.parseLong(m.group(1));
         single = new Timespan(count, unit);
         total += single.getDurationInMilliseconds();
         parts++;
         pos = m.end();
      }
      if (parts == 0) throw new IllegalArgumentException("not a timespan: " + s);
      if (parts == 1) return negative ? new Timespan(-single.getDuration(), single.getTimeUnit()) : single;
      return new Timespan(negative ? -total : total);
   }

   /** Same as parse, but null gives null. */
   public static Timespan parseTimespan(String s)
   {
      return s == null ? null : parse(s);
   }

   public int compareTo(Timespan o)
   {
      return Long.compare(getDurationInMilliseconds(), o.getDurationInMilliseconds());
   }

   public boolean equals(Object o)
   {
      return o instanceof Timespan && ((Timespan) o).getDurationInMilliseconds() == getDurationInMilliseconds();
   }

   public int hashCode()
   {
      return Long.valueOf(getDurationInMilliseconds()).hashCode();
   }

   /** The canonical string, e.g. "2m5s". */
   public String toString()
   {
      return getCanonicalString();
   }
}
