/*
 * Fulfils the MDC contract while storing nothing: put and remove are ignored, and every get
 * returns null.
 */
package org.lorleto.log;

/**
 * MDC implementation that does nothing.
 * 
 *
 */
public class NoOpMDC
    implements IMDC
{

  public void remove(String key)
  {
  }

  public String get(String key)
  {
    return null;
  }

  public void put(String key, String value)
  {
  }

}
