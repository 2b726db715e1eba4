package com.linkedin.util;

import java.util.UUID;

/**
 * <p>Utility methods to generate IDs.</p>
 */

public class IdGenerator
{
  /**
   * Get a 'string' representation of a random UUID. This can be used to
   * correlate log entries in the log files, or to set unique IDs.
   * 
   * @return       a UUID, in string format, of the UUID object.
   */
  public static String randomUUID()
  {
    // Returns a new random UUID on every call, in the 36-character hyphenated form.
    return UUID.randomUUID().toString();
  }

}
