/*
 * Forwards to a replaceable delegate factory. The logs it returns are LogImpl instances that
 * re-check the delegate on every use, so setLogFactory also redirects logs handed out earlier.
 */
package org.lorleto.log;

/**
 * LogFactory that can be redirected.
 * 
 *
 */
public class LogFactoryImpl
    implements LogFactory
{

  private LogFactory _logFactory;

  public LogFactoryImpl(LogFactory logFactory)
  {
    _logFactory = logFactory;
  }

  public ILog getLog(String logName)
  {
    return new LogImpl(this, _logFactory, logName);
  }

  LogFactory getLogFactory()
  {
    return _logFactory;
  }

  LogFactory setLogFactory(LogFactory logFactory)
  {
    LogFactory previous = _logFactory;
    _logFactory = logFactory;
    return previous;
  }

  public IMDC getMDC()
  {
    return _logFactory.getMDC();
  }

}
