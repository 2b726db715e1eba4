package org.lorleto.log;

/**
 * Static access to the mapped diagnostic context of the current log factory.
 */
public final class MDC
{

  private MDC()
  {
  }

  public static String get(String key)
  {
    return Log.getMDC().get(key);
  }

  public static void put(String key, String value)
  {
    Log.getMDC().put(key, value);
  }

  public static void remove(String key)
  {
    Log.getMDC().remove(key);
  }

}
