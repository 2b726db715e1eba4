package org.lorleto.util.clock;

import java.util.Date;

/**
 * Source of the current time, so code can run against SystemClock or an OffsettedClock. The
 * *_IN_MS constants are implicitly public static final and take their values from
 * Timespan.TimeUnit.
 */
public interface Clock
{
   /** The amount of ms in a second. This constant is similar to 
    * {@link Timespan.TimeUnit#SECOND}.getMillisecondsCount(). */
   final long SECOND_IN_MS = Timespan.TimeUnit.SECOND.getMillisecondsCount();
   
   /** The amount of ms in a minute. This constant is similar to 
    * {@link Timespan.TimeUnit#MINUTE}.getMillisecondsCount(). */
   final long MINUTE_IN_MS = Timespan.TimeUnit.MINUTE.getMillisecondsCount();
   
   /** The amount of ms in an hour. This constant is similar to 
    * {@link Timespan.TimeUnit#HOUR}.getMillisecondsCount(). */
   final long HOUR_IN_MS = Timespan.TimeUnit.HOUR.getMillisecondsCount();
   
   /** The amount of ms in a day. This constant is similar to 
    * {@link Timespan.TimeUnit#DAY}.getMillisecondsCount(). */
   final long DAY_IN_MS = Timespan.TimeUnit.DAY.getMillisecondsCount();
  
   /**
    * The current timestamp as milliseconds.
    * @return the current timestamp (elapsed time (in milliseconds) from the EPOCH)
    */
   public long currentTimeMillis();
   
   /**
    * The current Date.
    * @return the current date
    */
   public Date currentDate();
}
