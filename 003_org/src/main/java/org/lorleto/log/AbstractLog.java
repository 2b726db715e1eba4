/*
 * Maps each level-named call to the three-argument log with a fixed Level, passing null as the
 * throwable when none is given, and each isXEnabled check to isEnabled with its level, so a
 * subclass supplies only those two ILog methods. There is no enabled check here for ERROR or
 * FATAL.
 */
package org.lorleto.log;

/**
 * The convenience calls of a log, built on {@link #isEnabled(Level)} and
 * {@link #log(Level, Object, Throwable)}.
 */
public abstract class AbstractLog
    implements ILog
{

  public void log(Level level, Object message)
  {
    log(level, message, null);
  }

  public void debug(Object message)
  {
    // Calls the three-argument log directly, so overriding log(Level, Object) does not change
    // debug or its siblings.
    log(Level.DEBUG, message, null);
  }

  public void debug(Object message, Throwable t)
  {
    log(Level.DEBUG, message, t);
  }

  public void info(Object message)
  {
    log(Level.INFO, message, null);
  }

  public void info(Object message, Throwable t)
  {
    log(Level.INFO, message, t);
  }

  public void warn(Object message)
  {
    log(Level.WARN, message, null);
  }

  public void warn(Object message, Throwable t)
  {
    log(Level.WARN, message, t);
  }

  public void error(Object message)
  {
    log(Level.ERROR, message, null);
  }

  public void error(Object message, Throwable t)
  {
    log(Level.ERROR, message, t);
  }

  public void fatal(Object message)
  {
    log(Level.FATAL, message, null);
  }

  public void fatal(Object message, Throwable t)
  {
    log(Level.FATAL, message, t);
  }

  public boolean isDebugEnabled()
  {
    return isEnabled(Level.DEBUG);
  }

  public boolean isInfoEnabled()
  {
    return isEnabled(Level.INFO);
  }

  public boolean isWarnEnabled()
  {
    return isEnabled(Level.WARN);
  }

}
