package com.linkedin.util;

import com.linkedin.exceptions.UnavailableServerException;

import org.lorleto.util.Utils;

/**
 * Utility methods for exceptions.
 */
public class ExceptionUtil
{
  // Prevent instantiation of this class
  private ExceptionUtil()
  {
  }
  
  /**
   * Search the exception cause chain for an instance of the specified type
   * and return it if found.  Specifying a maximum number of causes prevents
   * infinite loops.
   * 
   * @param t exception
   * @param requiredException type to search for
   * @param maxCauseDepth maximum number of exceptions to search
   * @return the exception with the given type, or null
   */
  @SuppressWarnings("unchecked")
  public static <T extends Throwable> T findException(
    Throwable t,
    Class<T> requiredException,
    int maxCauseDepth)
  {
    int i = 0;
    // The starting exception is checked without counting toward the depth. With maxCauseDepth 0
    // only t is checked; with 2, t and two causes are checked.
    while(!requiredException.isInstance(t))
    {
      if (i >= maxCauseDepth)
        return null;
      
      Throwable cause = t.getCause();
      if (cause == null)
        return null;

      // A throwable that is its own cause would loop forever, so this stops it. Longer cycles are
      // bounded only by maxCauseDepth.
      if (cause == t)
        return null;
      
      t = cause;
      i++;
    }
    
    // The cast cannot fail, because the loop exits only once isInstance holds.
    return (T) t;
  }

  /**
   * Search for an exception cause with the specified type within a given
   * number of causes in a cause chain.
   * 
   * @param t exception
   * @param exceptionClass type to search for
   * @param maxCauseDepth number of exception causes to search
   * @return true if an instance of the specified type is found in the cause chain
   */
  public static boolean containsException(
    Throwable t,
    Class<? extends Throwable> exceptionClass,
    int maxCauseDepth)
  {
    return findException(t, exceptionClass, maxCauseDepth) != null;
  }

  
  /**
   * @return A concise message for logging when a server is unavailable by also including the cause
   *         message.
   */
  public static String getMessageForErrorLog(UnavailableServerException use)
  {
    if(use == null)
    {
      return "";
    }
    String className = use.getClass().getSimpleName();
    Throwable e = use.getCause();
    // Falls back to the wrapper's own message when the cause is missing or has an empty message.
    if(e == null || Utils.isEmptyString(e.getMessage()))
    {
      return use.getMessage();
    }
    else
    {
      String msg = e.getMessage();
      // Cuts off appended nested-exception text. idx > 0 keeps a message that starts with ";
      // nested" whole.
      int idx = msg.indexOf("; nested");
      if( idx > 0)
      {
        msg = msg.substring(0, idx);
      }
      return className + ": " + use.getServer() + " (" + msg + ")";
    }        
  }

  /**
   * Quickly find the server name of an unavailable server (if tracked).
   * 
   * @see #findException(Throwable, Class, int)
   */
  public static String getServerNameIfUnavailable(Throwable t, int maxCauseDepth)
  {
    UnavailableServerException exception =
        findException(t, UnavailableServerException.class, maxCauseDepth);
    if (exception == null) 
    {
      // Not an UnavailableServerException
      return null;
    }
    
    // Returns an empty string, not null, so callers can tell "found but no server recorded" apart
    // from "not found", which returns null.
    return Utils.nullSafe(exception.getServer(), "");
  }
  
  /**
   * If passed exception contains RuntimeException - extracts it and returns, otherwise wraps it
   * with RuntimeException
   * 
   * @param ex exception
   * 
   * @return unchecked exception
   */
  public static RuntimeException unchecked(Throwable ex)
  {
    // A RuntimeException is returned as is, not wrapped again.
    if (ex instanceof RuntimeException)
    {
      return (RuntimeException) ex;
    }
    else
    {
      return new RuntimeException(ex);
    }
  }
  
  
}
