/*
 * Derives currentDate from the subclass's currentTimeMillis, so a clock only supplies
 * milliseconds.
 */
package org.lorleto.util.clock;

import java.io.Serializable;
import java.util.Date;

public abstract class BaseClock implements Clock, Serializable
{
   static final long serialVersionUID = 1L;

   @Override
   public Date currentDate() 
   {
      return new Date(currentTimeMillis());
   }
}
