/*
 * Formats each reported call or error as one log line, such as name(a,b)=result in 12ms or name(a)
 * threw ShortName in 12ms, and writes it at a fixed level only when that level is enabled. The
 * Appender decides how method names, arguments, results and throwables become text: BaseAppender
 * quotes strings and shows at most two elements of arrays, collections and maps plus a count,
 * while NullAppender writes nothing. Config gathers log name, level and appender, and create skips
 * building a logger when the appender is a NullAppender.
 */
package org.lorleto.util.clock;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

import org.lorleto.log.Level;
import org.lorleto.log.Log;
import org.lorleto.util.Utils;
import org.lorleto.util.config.ConfigHelper;

public class SimpleDisplayer implements Displayer
{
   private final Level _level;
   private final Appender _appender;
   protected final Log _log;

   /**
    * Plug point for how each part of a logged call is rendered into the shared StringBuilder; of
    * its methods only appendObject returns the builder.
    */
   public static interface Appender
   {
      void appendMethod(StringBuilder sb, Method method);
      void appendMethodArguments(StringBuilder sb, Method method, Object[] args);
      StringBuilder appendObject(StringBuilder sb, Object o);
      void appendMap(StringBuilder sb, Map<Object, Object> map);
      void appendCollection(StringBuilder sb, Collection c);
      void appendArray(StringBuilder sb, Object array);
      void appendThrowable(StringBuilder sb, Throwable th);
   }

   public static class BaseAppender implements Appender
   {
      @Override
      public void appendMethod(StringBuilder sb, Method method)
      {
         sb.append(method.getName());
      }

      @Override
      public void appendMethodArguments(StringBuilder sb, Method method, Object[] args)
      {
         if (args != null)
         {
            for (int i = 0; i < args.length; i++)
            {
               if (i > 0) sb.append(',');
               appendObject(sb, args[i]);
            }
         }
      }

      /**
       * Checks run in order: null, arrays (primitive ones included), strings, collections, maps,
       * then toString. Arrays are tested first because plain toString would print only a type and
       * hash; nested elements recurse through appendObject, so a list of strings prints them
       * quoted.
       */
      @Override
      public StringBuilder appendObject(StringBuilder sb, Object o)
      {
         if (o == null)
         {
            sb.append("null");
            return sb;
         }
         if (o.getClass().isArray())
         {
            appendArray(sb, o);
            return sb;
         }
         if (o instanceof String)
         {
            sb.append('"').append(Utils.stringToString(o.toString())).append('"');
            return sb;
         }
         if (o instanceof Collection)
         {
            appendCollection(sb, (Collection)o);
            return sb;
         }
         if (o instanceof Map)
         {
            appendMap(sb, (Map)o);
            return sb;
         }
         sb.append(o);
         return sb;
      }

      @Override
      public void appendMap(StringBuilder sb, Map<Object, Object> map)
      {
         sb.append('{');
         int len = map.size();
         // Shows at most two entries: a map of five prints {k1:v1,k2:v2,...5 total}, while one or
         // two entries print in full with no suffix.
         int minLen = Math.min(len, 2);
         int i = 0;
         for (Map.Entry<Object, Object> entry : map.entrySet())
         {
            // Stops once two entries are written; which two depends on the map's own entrySet
            // iteration order.
            if (i == minLen) break;
            if (i > 0) sb.append(',');
            appendObject(sb, entry.getKey());
            sb.append(':');
            appendObject(sb, entry.getValue());
            i++;
         }
         if (len > minLen)
         {
            sb.append(",...").append(len).append(" total");
         }
         sb.append('}');
      }

      @Override
      public void appendCollection(StringBuilder sb, Collection c)
      {
         sb.append('[');
         int len = c.size();
         // Same two-element cap as appendMap: a three-element list prints [a,b,...3 total].
         int minLen = Math.min(len, 2);
         int i = 0;
         for (Object o : c)
         {
            if (i == minLen) break;
            if (i > 0) sb.append(',');
            appendObject(sb, o);
            i++;
         }
         if (len > minLen)
         {
            sb.append(",...").append(len).append(" total");
         }
         sb.append(']');
      }

      @Override
      public void appendArray(StringBuilder sb, Object array)
      {
         sb.append('[');
         int len = Array.getLength(array);
         // Array.get boxes primitive elements, so an int array of 1,2,3,4 prints as [1,2,...4
         // total].
         int minLen = Math.min(len, 2);
         for (int i = 0; i < minLen; i++)
         {
            if (i > 0) sb.append(',');
            appendObject(sb, Array.get(array, i));
         }
         if (len > minLen)
         {
            sb.append(",...").append(len).append(" total");
         }
         sb.append(']');
      }

      @Override
      public void appendThrowable(StringBuilder sb, Throwable th)
      {
         if (th == null)
         {
            sb.append("null");
         }
         else
         {
            // Only the short class name is written here, never the message or stack trace.
            sb.append(Utils.getShortClassName(th.getClass()));
         }
      }
   }

   public static class NullAppender implements Appender
   {

      @Override
      public void appendMethod(StringBuilder sb, Method method)
      {
      }

      @Override
      public void appendMethodArguments(StringBuilder sb, Method method, Object[] args)
      {
      }

      @Override
      public void appendArray(StringBuilder sb, Object array)
      {
      }

      @Override
      public void appendCollection(StringBuilder sb, Collection c)
      {
      }

      @Override
      public void appendMap(StringBuilder sb, Map<Object, Object> map)
      {
      }

      @Override
      public StringBuilder appendObject(StringBuilder sb, Object o)
      {
         // Returns null instead of the builder; displayCall ignores the return value, so the rest
         // of the line is still built.
         return null;
      }

      @Override
      public void appendThrowable(StringBuilder sb, Throwable th)
      {
      }

   }

   public SimpleDisplayer(Log log, Level level, Appender appender)
   {
      _log = log;
      _level = level;
      _appender = appender;
   }

   public SimpleDisplayer(String logName, Level level, Appender appender)
   {
      _log = Log.getLog(logName);
      _level = level;
      _appender = appender;
   }

   /**
    * Checked before any string building, so a disabled level costs no formatting work.
    */
   protected boolean shouldLog()
   {
      return _log.isEnabled(_level);
   }

   @Override
   public void displayCall(Method method, Object[] objects, Object result, long time)
   {
      if (shouldLog())
      {
         StringBuilder sb = new StringBuilder();

         appendSignature(sb, method, objects);
         // A void method returning null skips the = part, while a non-void method that returned
         // null shows =null.
         if (method.getReturnType() != void.class || result != null)
         {
            sb.append("=");
            _appender.appendObject(sb, result);
         }
         sb.append(" in ");
         // The value is printed as given with an ms suffix, so callers pass elapsed milliseconds.
         sb.append(time);
         sb.append("ms");
         _log.log(_level, sb.toString());
      }
   }

   @Override
   public void displayError(Method method, Object[] objects, Throwable error, long time)
   {
      if (shouldLog())
      {
         StringBuilder sb = new StringBuilder();

         appendSignature(sb, method, objects);
         sb.append(" threw ");
         _appender.appendThrowable(sb, error);
         sb.append(" in ");
         sb.append(time);
         sb.append("ms");
         _log.log(_level, sb.toString());
      }
   }

   /**
    * Produces name(args) through the appender; the parentheses are added even when the appender
    * writes nothing.
    */
   protected void appendSignature(StringBuilder sb, Method method, Object[] objects)
   {
      _appender.appendMethod(sb, method);
      sb.append('(');
      _appender.appendMethodArguments(sb, method, objects);
      sb.append(')');
   }

   public Appender getAppender()
   {
      return _appender;
   }


   public static class Config
   {
      private String _logName;
      private Level _level;
      /**
       * Defaults to BaseAppender, so create returns a logging SimpleDisplayer unless a
       * NullAppender is set.
       */
      private Appender _appender = new BaseAppender();

      public Level getLevel()
      {
         // Level and log name are read through ConfigHelper.getRequired, whereas the appender is
         // returned directly.
         return ConfigHelper.getRequired(_level);
      }

      public void setLevel(Level level)
      {
         _level = level;
      }

      public String getLogName()
      {
         return ConfigHelper.getRequired(_logName);
      }

      public void setLogName(String logName)
      {
         _logName = logName;
      }

      public Appender getAppender()
      {
         return _appender;
      }

      public void setAppender(Appender appender)
      {
         _appender = appender;
      }

   }

   public SimpleDisplayer(Config config)
   {
      // Goes through the String constructor, which looks the log up by name with Log.getLog.
      this(config.getLogName(), config.getLevel(), config.getAppender());
   }

   public static Displayer create(Config config)
   {
      // A NullAppender short-circuits to the shared NullDisplayer, so neither the level nor the
      // log name is read and no log is looked up.
      if (config.getAppender() instanceof NullAppender) return NullDisplayer.INSTANCE;
      return new SimpleDisplayer(config);
   }

}
