/*
 * A shared, stateless Displayer whose callbacks discard everything; SimpleDisplayer.create returns
 * it when the configured appender is a NullAppender.
 */
package org.lorleto.util.clock;

import java.lang.reflect.Method;

public class NullDisplayer implements Displayer
{
   public static final NullDisplayer INSTANCE = new NullDisplayer();
   private static final long serialVersionUID = 1L;

   private NullDisplayer()
   {
   }

   @Override
   public void displayCall(Method method, Object[] objects, Object result, long time)
   {
   }

   @Override
   public void displayError(Method method, Object[] objects, Throwable error, long time)
   {
   }
}
