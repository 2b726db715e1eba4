/*
 * Holds one logging call: the log name, level, message object and optional throwable. All four
 * fields are final, are set in the constructor and are read through getters, which TestLog uses
 * for matching and dumps.
 */
package com.linkedin.util.testhelpers.log;

import org.lorleto.log.Level;

/**
 * Represent a single logging event to help write tests.
 *
 */
public class LogEvent
{
  private final String _logName;
  private final Level _level;
  private final Object _message;
  private final Throwable _th;

  public LogEvent(String logName, Level level, Object message,
                  Throwable th)
  {
    _logName = logName;
    _level = level;
    _message = message;
    _th = th;
  }

  public String getLogName()
  {
    return _logName;
  }

  public Level getLevel()
  {
    return _level;
  }

  public Object getMessage()
  {
    return _message;
  }

  public Throwable getThrowable()
  {
    return _th;
  }
}
