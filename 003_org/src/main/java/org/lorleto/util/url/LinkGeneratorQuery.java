package org.lorleto.util.url;

import java.net.URISyntaxException;

import org.lorleto.log.Log;

/**
 * Generation of links based on a query: the query is added to a given (absolute) URL. If no query
 * is specified, the URL is returned unchanged.
 * 
 */
public class LinkGeneratorQuery {

  /** my module */
  public static final String MODULE = LinkGeneratorQuery.class.getName();

  /** my logger */
  public static final Log log = Log.getLog(MODULE);

  private final Query _query;

  /**
   * need the query to modify it
   * 
   * @param query
   *          the query to modify
   */
  public LinkGeneratorQuery(Query query) {
    _query = query;
  }

  /**
   * 
   * @param url
   * @return url with query added, or the url unchanged if it could not be parsed
   */
  public String generateLinkNoException(String url) {
    try {
      return generateLink(url);
    } catch (URISyntaxException e) {
      // On failure the caller gets the input url exactly as given, without the query; the problem
      // only shows in the warn log.
      log.warn("bad url", e);
      return url;
    }
  }

  /**
   * generate link based on the query and specified target
   * 
   * @param url
   * @return link of query added to url
   * @throws URISyntaxException
   *           if the url was not parseable by java uri
   */
  public String generateLink(String url) throws URISyntaxException {
    // A null query returns before any parsing, so the url comes back unchanged even when it is not
    // a valid URI, and no exception is thrown.
    if (_query == null)
      return url;
    URLBuilder res = URLBuilder.createFromURL(url);
    res.addQuery(_query);
    return res.getURL();
  }

  /**
   * calls {@link #generateLinkNoException(String)}
   */
  public String toString(String url) {
    return generateLinkNoException(url);
  }

}
