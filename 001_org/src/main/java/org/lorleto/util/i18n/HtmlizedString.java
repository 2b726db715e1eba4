package org.lorleto.util.i18n;

/**
 * A small little class that marks a String object as already HTMLized. We can
 * then skip it when translating properties and be done with it.
 */
public final class HtmlizedString {

  private final String _htmlizedString;

  /**
   * Stored as given. I18nUtil passes it through without encoding, so it must already be HTML.
   */
  public HtmlizedString(String htmlizedString) {
    _htmlizedString = htmlizedString;
  }

  @Override
  public String toString() {
    return _htmlizedString;
  }
}
