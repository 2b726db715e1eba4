package org.lorleto.log;

/**
 * Log that redirects using its LogFactory. Each time a message is logged, it
 * checks if the factory has been redirected.
 * 
 *
 */
public class LogImpl
    extends AbstractLog
{

  private final LogFactoryImpl _rootFactory;

  private final String _logName;

  private LogFactory _parentFactory;

  private ILog _log;

  public LogImpl(LogFactoryImpl rootFactory, LogFactory parentFactory, String logName)
  {
    _rootFactory = rootFactory;
    _parentFactory = parentFactory;
    _logName = logName;
    _log = parentFactory.getLog(logName);
  }

  public boolean isEnabled(Level level)
  {
    return getLog().isEnabled(level);
  }

  public void log(Level level, Object message, Throwable t)
  {
    getLog().log(level, message, t);
  }

  /*
   * This is the crux of this class.
   * Return the actual Log implementation, checking if the factory has changed.
   * If it has changed, the new factory becomes the parent factory and the
   * delegate is retrieved from it.
   */
  private ILog getLog()
  {
    LogFactory factory = _rootFactory.getLogFactory();
    if (factory != _parentFactory) {
      _parentFactory = factory;
      _log = _parentFactory.getLog(_logName);
    }
    return _log;
  }

}
