/*
 * Holds one process-wide Clock in a static field, starting as a new SystemClock, and forwards the
 * static time calls to whichever clock was set last.
 */
package org.lorleto.util.clock;

import java.util.Date;

public class ClockSingleton
{
   public final static String MODULE = ClockSingleton.class.getName();
   
   /**
    * Shared by every caller; setClock, including through the Config constructor, swaps it for all
    * later getClock, currentTimeMillis and currentDate calls.
    */
   private static Clock INSTANCE = new SystemClock();

   private ClockSingleton() 
   {
   }

   /**
    * Constructing from Config replaces the global clock, unless the Config holds no clock. The
    * instance itself holds no state.
    */
   public ClockSingleton(Config config)
   {
      if (config.getClock() != null)
         setClock(config.getClock());
   }
   
   public static Clock getClock() 
   {
      return INSTANCE;
   }

   public static void setClock(Clock clock) 
   {
      INSTANCE = clock;
   }

   public static long currentTimeMillis() 
   {
      return getClock().currentTimeMillis();
   }
   
   public static Date currentDate() 
   {
      return getClock().currentDate();
   }
   
   public static class Config
   {
      private Clock _clock;

      public void setClock(Clock clock)
      {
         _clock = clock;
      }
      
      public Clock getClock()
      {
         return _clock;
      }
   }
}
