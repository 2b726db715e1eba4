/*
 * Reads System.currentTimeMillis; INSTANCE is the shared copy returned by instance(), though the
 * public constructor still allows more.
 */
package org.lorleto.util.clock;

import java.io.Serializable;

public class SystemClock extends BaseClock implements Serializable
{
   static final long serialVersionUID = 1L;

   public static final SystemClock INSTANCE = new SystemClock();

   public static SystemClock instance()
   {
      return INSTANCE;
   }

   @Override
   public long currentTimeMillis()
   {
      return System.currentTimeMillis();
   }
}
