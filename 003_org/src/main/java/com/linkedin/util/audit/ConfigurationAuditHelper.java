package com.linkedin.util.audit;

import org.lorleto.log.Log;

/**
 * ConfigurationAuditHelper
 * 
 * Helper class to manipulate inputs/output from configuration management system.
 * This class will scan the configuration's value for certain patterns and perform the required work.
 * Pre-defined patterns are: password/secret, jdbc:oracle
 * e.g. jdbc:oracle:thin:myuser:mypassword@db.example:1234/scott@orcl
 */
public class ConfigurationAuditHelper
{
  private static final Log _logger = Log.getLog(ConfigurationAuditHelper.class.getName());

  /**
   * This method will check for certain keys or mask confidential information with some generic
   * text.
   */
  public static String cleanSensitiveData(String configurationKey, Object value)
  {
    if (value == null) return null;

    String stringValue = value.toString();
    try
    {
      if (configurationKey != null)
      {
        if (configurationKey.toLowerCase().contains("password"))
          return "**********";

        if (configurationKey.toLowerCase().contains("secret"))
          return "**********";
      }

      if (stringValue == null)
        return stringValue;

      if (stringValue.toLowerCase().contains("password="))
      {
        // Masks each value up to the next '&', case-insensitively. For example,
        // "a=1&password=xyz&b=2" becomes "a=1&password=********&b=2".
        stringValue = stringValue.replaceAll("(?i)password=[^&]*", "password=********");
      }
      else if (stringValue.toLowerCase().contains("jdbc:oracle:"))
      {
        // OK. This looks like the horrible jdbc url format
        // e.g. jdbc:oracle:thin:myuser:mypassword@db.example:1234/scott@orcl

        stringValue = stringValue.replaceAll("([jJ][dD][bB][cC]:[oO][rR][aA][cC][lL][eE]):(\\w+:)?[^/]*/[^@]*", "$1:$2********/********");
      }

      return stringValue;
    }
    catch (Exception e)
    {
      // On failure the value is logged against its key and returned as it stood.
      _logger.error("Unable to process configuration sanitization. Configuration key: " + configurationKey, e);
      return stringValue;
    }
  }
}
