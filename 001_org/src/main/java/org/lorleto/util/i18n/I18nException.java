/*
 * An unchecked exception type for this package, with the four standard RuntimeException
 * constructor forms.
 */
package org.lorleto.util.i18n;

public class I18nException extends RuntimeException {

  private static final long serialVersionUID = 1;

  public I18nException() {
    super();
  }

  public I18nException(String message) {
    super(message);
  }

  public I18nException(Throwable cause) {
    super(cause);
  }

  public I18nException(String message, Throwable cause) {
    super(message, cause);
  }
}
