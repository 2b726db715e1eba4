package org.lorleto.log;

/**
 * Entry point of the logging package. Logs are handed out by a root {@link LogFactoryImpl},
 * so a factory set later with {@link #setFactory(LogFactory)} also reaches the logs already held.
 * Until a factory is set, a {@link JDKLogFactory} serves.
 */
public class Log
    extends AbstractLog
{

  private static final LogFactoryImpl ROOT = new LogFactoryImpl(createDefaultFactory());

  private final ILog _log;

  private Log(ILog log)
  {
    _log = log;
  }

  public static Log getLog(String logName)
  {
    return new Log(ROOT.getLog(logName));
  }

  /**
   * Sets the factory that serves every log.
   *
   * @return the factory it replaces
   */
  public static LogFactory setFactory(LogFactory logFactory)
  {
    synchronized (ROOT) {
      return ROOT.setLogFactory(logFactory);
    }
  }

  static IMDC getMDC()
  {
    return ROOT.getMDC();
  }

  public boolean isEnabled(Level level)
  {
    return _log.isEnabled(level);
  }

  public void log(Level level, Object message, Throwable t)
  {
    _log.log(level, message, t);
  }

  private static LogFactory createDefaultFactory()
  {
    try {
      return new JDKLogFactory();
    } catch (Exception e) {
      throw new IllegalStateException("cannot configure JDK logging", e);
    }
  }

}
