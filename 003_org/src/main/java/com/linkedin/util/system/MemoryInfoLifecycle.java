/*
 * Logs a MemoryInfo snapshot at a chosen level when start is called and again on destroy,
 * optionally requesting garbage collections first; Config and the no-argument constructor supply
 * the defaults.
 */
package com.linkedin.util.system;

import org.lorleto.log.Level;
import org.lorleto.log.Log;
import org.lorleto.util.Destroyable;
import org.lorleto.util.Startable;

public class MemoryInfoLifecycle implements Startable, Destroyable
{
  public static final String MODULE = MemoryInfoLifecycle.class.getName();
  public static final Log log =
    Log.getLog(MODULE);

  private final int _numGarbageCollects;
  private final Log _log;
  private final Level _level;

  /**
   * Inside this constructor the log parameter shadows the static log field.
   */
  public MemoryInfoLifecycle(int numGarbageCollects, Log log, Level level)
  {
    _numGarbageCollects = numGarbageCollects;
    _log = log;
    _level = level;
  }

  public void start() throws Exception
  {
    displayMemoryInfo();
  }

  private void displayMemoryInfo()
  {
    // Each call takes a fresh snapshot, so start and destroy report memory as it stands at each
    // moment.
    _log.log(_level, MemoryInfo.getMemoryInfo(_numGarbageCollects));
  }

  public void destroy()
  {
    displayMemoryInfo();
  }

  public static class Config
  {
    /**
     * Defaults are no forced collections, the class's static log and INFO level, which the
     * no-argument constructor uses unchanged.
     */
    private int _numGarbageCollects = 0;
    private Log _log = MemoryInfoLifecycle.log;
    private Level _level = Level.INFO;

    public Level getLevel()
    {
      return _level;
    }

    public void setLevel(Level level)
    {
      this._level = level;
    }

    public Log getLog()
    {
      return _log;
    }

    public void setLog(Log log)
    {
      this._log = log;
    }

    public int getNumGarbageCollects()
    {
      return _numGarbageCollects;
    }

    public void setNumGarbageCollects(int numGarbageCollects)
    {
      this._numGarbageCollects = numGarbageCollects;
    }
  }

  public MemoryInfoLifecycle(Config config)
  {
    this(config.getNumGarbageCollects(), config.getLog(), config.getLevel());
  }

  public MemoryInfoLifecycle()
  {
    this(new Config());
  }
}
