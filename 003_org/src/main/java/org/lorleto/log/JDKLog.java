/*
 * Adapts the library's logging calls onto a java.util.logging Logger. Each call translates the
 * library Level into a JDK level through a fixed static table, then delegates to the wrapped
 * logger.
 */
package org.lorleto.log;

import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Bridge on top of Sun's JDK java.util.logging package.
 * 
 *
 */
public class JDKLog
    extends AbstractLog
    implements ILog
{

  private final Logger _logger;

  /**
   * Table from library level to JDK level: DEBUG maps to FINE, and ERROR and FATAL both map to
   * SEVERE, so the JDK side cannot tell those two apart.
   */
  private final static Map<Level, java.util.logging.Level> _jdkLevels = 
    new EnumMap<Level, java.util.logging.Level>(Level.class);
  static {
    _jdkLevels.put(Level.OFF, java.util.logging.Level.OFF);
    _jdkLevels.put(Level.DEBUG, java.util.logging.Level.FINE);
    _jdkLevels.put(Level.INFO, java.util.logging.Level.INFO);
    _jdkLevels.put(Level.WARN, java.util.logging.Level.WARNING);
    _jdkLevels.put(Level.ERROR, java.util.logging.Level.SEVERE);
    _jdkLevels.put(Level.FATAL, java.util.logging.Level.SEVERE);
    _jdkLevels.put(Level.ALL, java.util.logging.Level.ALL);
  }

  public JDKLog(Logger logger)
  {
    _logger = logger;
  }

  public boolean isEnabled(Level level)
  {
    return _logger.isLoggable(_jdkLevels.get(level));
  }

  public void log(Level level, Object message, Throwable t)
  {
    // A null message is logged as an empty string, while the throwable is passed on as given.
    _logger.log(
      _jdkLevels.get(level),
      message != null ? message.toString() : "",
      t
    );
  }

}
