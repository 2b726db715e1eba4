package com.linkedin.util.testhelpers.log;

import com.linkedin.util.testhelpers.ram.RAMLogFactory;

import java.util.ArrayList;
import java.util.Collection;

import org.lorleto.log.Level;
import org.lorleto.log.Log;
import org.lorleto.log.LogFactory;
import org.lorleto.util.Utils;

/**
 * Helper class to help tests that assert whether something was logged.  This class allows tests
 * to assert, filter and/or clear log events without having to write their own logging facade class.
 *
 */
public final class TestLog
{
  /**
   * Created eagerly, so the null check in instance() finds an existing object.
   */
  private static TestLog sharedInstance = new TestLog();

  private boolean                     _started = false;
  private LogFactory                  _previousLogFactory;
  private RAMLogFactory               _ramLogFactory;

  /**
   * Singleton; obtain the global instance.
   * @return A test log for testing.
   */
  public static synchronized TestLog instance()
  {
    if (sharedInstance == null)
    {
      sharedInstance = new TestLog();
    }

    return sharedInstance;
  }

  private TestLog()
  {
  }

  /**
   * Begin logging.  Installs an in-memory log factory that collects all log events; the previous
   * factory is kept for {@link #end()}.  Call {@link #clear()} to drop the collected events.
   */
  public synchronized void begin()
  {
    // A repeated begin() is ignored. Otherwise a second call would save the in-memory factory
    // itself as the one end() restores.
    if (_started)
    {
      return;
    }
    _started = true;

    _ramLogFactory = new RAMLogFactory();
    // setFactory hands back the factory it replaces, which end() puts back.
    _previousLogFactory = Log.setFactory(_ramLogFactory);
  }

  /**
   * Clear the collected log events.
   */
  public synchronized void clear()
  {
    // Only valid between begin() and end(). Outside that window _ramLogFactory is null and this
    // throws NullPointerException.
    _ramLogFactory.clearLogEvents();
  }

  private int getNumberOfLogEntriesMatchingCriteria(String logName, Level level,
                                                           Object messagePart, Class exceptionClass)
  {
    // Walks the live event list. All callers are synchronized on this instance.
    int found = 0;
    for (final LogEvent event : _ramLogFactory.getLogEvents())
    {
      if (match(event, logName, level, messagePart, exceptionClass))
      {
        found++;
      }
    }

    return found;
  }

  private boolean match(LogEvent event,
                                      String logName, Level level,
                                      Object messagePart, Class exceptionClass)
  {
    // Every non-null criterion must hold, and null criteria are ignored, so all nulls match every
    // event.
    if (logName != null)
    {
      if (event == null || event.getLogName() == null
              || !event.getLogName().equals(logName))
      {
        return false;
      }
    }

    if (level != null)
    {
      if (event == null || event.getLevel() == null
              || !event.getLevel().equals(level))
      {
        return false;
      }
    }

    // Substring match on toString() of both sides, e.g. part "timeout" matches message "read
    // timeout after 5s".
    if (messagePart != null)
    {
      if (event.getMessage() == null)
      {
        return false;
      }
      if (!event.getMessage().toString().contains(messagePart.toString()))
      {
        return false;
      }
    }

    if (exceptionClass != null)
    {
      if (event.getThrowable() == null)
      {
        return false;
      }
      // Subclasses and implemented interfaces match too, so passing Exception.class matches any
      // exception.
      if (!Utils.isSubClassOrInterfaceOf(event.getThrowable().getClass(), exceptionClass))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Return a new collection inspected log events.  There may be more events arriving, but
   * those will not be added to the returned collection.
   * @return Events, not live.
   */
  public synchronized Collection<LogEvent> getLogEvents()
  {
    // A copy, so callers can iterate while new events arrive. Like clear(), it needs begin()
    // first.
    return new ArrayList<LogEvent>(_ramLogFactory.getLogEvents());
  }

  /**
   * How many events?  Less than or equal to getLogEvents().size().
   * @param logName Log to name to find, or null to ignore.
   * @param messagePart The message must contain this, or null to ignore.
   * @param exceptionClass The exception class (or subclass or interface) to find or null to ignore.
   * @return Count, always >= 0.
   */
  public synchronized int getNumberOfErrorLogEntriesMatchingCriteria(String logName, Object messagePart,
                                                                     Class exceptionClass)
  {
    // Levels are compared with equals, so only events at exactly this level count, not more severe
    // ones.
    return getNumberOfLogEntriesMatchingCriteria(logName, Level.ERROR, messagePart, exceptionClass);
  }

  public synchronized boolean hasErrorLogEntryMatchingCriteria(String logName, Object messagePart,
                                                               Class exceptionClass)
  {
    return getNumberOfErrorLogEntriesMatchingCriteria(logName, messagePart, exceptionClass) > 0;
  }

  public synchronized int getNumberOfDebugLogEntriesMatchingCriteria(String logName, Object messagePart,
                                                                     Class exceptionClass)
  {
    return getNumberOfLogEntriesMatchingCriteria(logName, Level.DEBUG, messagePart, exceptionClass);
  }

  public synchronized boolean hasDebugLogEntryMatchingCriteria(String logName, Object messagePart,
                                                               Class exceptionClass)
  {
    return getNumberOfDebugLogEntriesMatchingCriteria(logName, messagePart, exceptionClass) > 0;
  }

  public synchronized int getNumberOfInfoLogEntriesMatchingCriteria(String logName, Object messagePart,
                                                                    Class exceptionClass)
  {
    return getNumberOfLogEntriesMatchingCriteria(logName, Level.INFO, messagePart, exceptionClass);
  }

  public synchronized boolean hasInfoLogEntryMatchingCriteria(String logName, Object messagePart,
                                                              Class exceptionClass)
  {
    return getNumberOfInfoLogEntriesMatchingCriteria(logName, messagePart, exceptionClass) > 0;
  }

  public synchronized int getNumberOfWarnLogEntriesMatchingCriteria(String logName, Object messagePart,
                                                                    Class exceptionClass)
  {
    return getNumberOfLogEntriesMatchingCriteria(logName, Level.WARN, messagePart, exceptionClass);
  }

  public synchronized boolean hasWarnLogEntryMatchingCriteria(String logName, Object messagePart,
                                                              Class exceptionClass)
  {
    return getNumberOfWarnLogEntriesMatchingCriteria(logName, messagePart, exceptionClass) > 0;
  }

  public synchronized int getNumberOfFatalLogEntriesMatchingCriteria(String logName, Object messagePart,
                                                                     Class exceptionClass)
  {
    return getNumberOfLogEntriesMatchingCriteria(logName, Level.FATAL, messagePart, exceptionClass);
  }

  public synchronized boolean hasFatalLogEntryMatchingCriteria(String logName, Object messagePart,
                                                               Class exceptionClass)
  {
    return getNumberOfFatalLogEntriesMatchingCriteria(logName, messagePart, exceptionClass) > 0;
  }

  public synchronized int getNumberOfTraceLogEntriesMatchingCriteria(String logName, Object messagePart,
                                                                     Class exceptionClass)
  {
    return getNumberOfLogEntriesMatchingCriteria(logName, Level.DEBUG, messagePart, exceptionClass);
  }

  public synchronized boolean hasTraceLogEntryMatchingCriteria(String logName, Object messagePart,
                                                               Class exceptionClass)
  {
    return getNumberOfTraceLogEntriesMatchingCriteria(logName, messagePart, exceptionClass) > 0;
  }

  /**
   * End test logging.  The previous log factory is restored and the collected events are discarded.
   */
  public synchronized void end()
  {
    if (!_started)
    {
      return;
    }
    _started = false;

    // Restores the factory saved by begin(). Afterwards clear(), setMinLevel() and getLogEvents()
    // throw until begin() is called again.
    Log.setFactory(_previousLogFactory);
    _previousLogFactory = null;

    _ramLogFactory.clearLogEvents();
    _ramLogFactory = null;
  }

  /**
   * Set the minimum level of the collected log events.
   * @param minLevel Discard log events less than this.
   */
  public synchronized void setMinLevel(Level minLevel)
  {
    // Needs begin() first, since the in-memory factory exists only while started.
    _ramLogFactory.setMinLevel(minLevel);
  }

  /**
   * Not synchronized itself. It relies on getLogEvents() for a locked snapshot, so the dump
   * reflects one moment. Each line is "logName: message"; level and throwable are left out.
   */
  public StringBuilder getLogEventsDumpStringBuilder() {

    final StringBuilder sb = new StringBuilder();
    final Collection<LogEvent> events = getLogEvents();
    if (events == null)
      return sb;

    for (final LogEvent event : events) {
      sb.append(event.getLogName()).append(": ").append(event.getMessage()).append("\n");
    }

    return sb;
  }

  public String getLogEventsDumpString() {

    return getLogEventsDumpStringBuilder().toString();
  }

  /**
   * Uses the same criteria as the counting methods, but the caller picks the level, and null
   * accepts any level.
   */
  public StringBuilder getFilteredLogEventsDumpStringBuilder(String logName, Level level,
                                                               Object messagePart, Class exceptionClass) {
    final StringBuilder sb = new StringBuilder();
    final Collection<LogEvent> events = getLogEvents();
    if (events == null)
      return sb;

    for (final LogEvent event : events) {
      if (match(event, logName, level, messagePart, exceptionClass))
      {
        sb.append(event.getLogName()).append(": ").append(event.getMessage()).append("\n");
      }
    }

    return sb;
  }

  public String getFilteredLogEventsDumpString(String logName, Level level,
                                               Object messagePart, Class exceptionClass) {

    return getFilteredLogEventsDumpStringBuilder(logName, level, messagePart, exceptionClass).toString();
  }
}
