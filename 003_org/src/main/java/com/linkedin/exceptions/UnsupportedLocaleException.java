package com.linkedin.exceptions;

import java.util.Locale;

/**
 * Nothing is available for the requested locale.
 */
public class UnsupportedLocaleException extends Exception
{
  private static final long serialVersionUID = 1L;

  public UnsupportedLocaleException(Locale locale)
  {
    super("unsupported locale: " + locale);
  }
}
