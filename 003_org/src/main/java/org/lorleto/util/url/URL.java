package org.lorleto.util.url;

/**
 * Anything that stands for a URL.
 */
public interface URL {

  /**
   * @return the URL as an encoded string
   */
  public String getURL();
}
