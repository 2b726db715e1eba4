package org.lorleto.log;

/**
 * The two calls that every log implements.
 */
public interface ILog
{
  boolean isEnabled(Level level);

  void log(Level level, Object message, Throwable t);
}
