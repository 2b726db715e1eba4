/*
 * Unchecked exception for dynamic resource bundle failures, so callers need not declare it; it is
 * thrown when the language pack folder is unset, missing or unlistable.
 */
package com.linkedin.util.i18n;

/**
 * Dynamic resource manager exception
 *
 */
public class DynamicResourceException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public DynamicResourceException() {
  }

  public DynamicResourceException(String message) {
    super(message);
  }

  public DynamicResourceException(Throwable cause) {
    super(cause);
  }

  public DynamicResourceException(String message, Throwable cause) {
    super(message, cause);
  }
}
