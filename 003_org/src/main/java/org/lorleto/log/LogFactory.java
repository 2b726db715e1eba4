package org.lorleto.log;

/**
 * Creates the logs of one logging implementation.
 */
public interface LogFactory
{
  ILog getLog(String logName);

  IMDC getMDC();
}
