package org.lorleto.util.url;

import java.net.URISyntaxException;

import org.lorleto.log.Log;

/**
 * link generation based on a fixed URL to which a query is added
 * 
 */
public class LinkGeneratorURL {

  /** my module */
  public static final String MODULE = LinkGeneratorURL.class.getName();

  /** my logger */
  public static final Log log = Log.getLog(MODULE);

  private final URL _url;

  /**
   * if no parameters are given a url, this can be used to encode a url to be used as link
   * 
   * @param url
   */
  public LinkGeneratorURL(URL url) {
    _url = url;
  }

  /**
   * 
   * @param query
   * @return url with query added, or the plain url if the query could not be parsed
   */
  public String generateLinkNoException(String query) {
    try {
      return generateLink(query);
    } catch (URISyntaxException e) {
      // The fallback is the base url with none of the query, so a malformed query is dropped with
      // only this warning.
      log.warn("bad query", e);
      return _url.getURL();
    }
  }

  /**
   * adds the query to the url
   * 
   * @param query
   * @return url with query added, or the plain url if query is null
   * @throws URISyntaxException
   *           if the query could not be parsed
   */
  public String generateLink(String query) throws URISyntaxException {
    // A null query returns the base url without building anything, so this path cannot throw.
    if (query == null)
      return _url.getURL();
    URLBuilder res = URLBuilder.createFromURL(_url);
    res.addQuery(query);
    return res.getURL();
  }

  /**
   * calls {@link #generateLinkNoException(String)}
   */
  public String toString(String query) {
    // This overloads rather than overrides Object.toString, so string concatenation of the
    // generator does not call it.
    return generateLinkNoException(query);
  }

}
