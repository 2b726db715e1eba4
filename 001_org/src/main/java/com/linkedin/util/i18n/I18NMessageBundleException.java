/*
 * Checked exception that carries a message and, optionally, the cause of a failed bundle lookup.
 */
package com.linkedin.util.i18n;

public class I18NMessageBundleException extends Exception
{
  public I18NMessageBundleException(String msg)
  {
    super(msg);
  }
  
  public I18NMessageBundleException(String msg, Throwable t)
  {
    super(msg, t);
  }
}
