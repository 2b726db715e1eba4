package org.lorleto.util.url;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Builds a URL from an existing one, adding query parameters to it.
 */
public class URLBuilder implements URL {

  private final String _scheme;
  private final String _authority;
  private final String _host;
  private final String _path;
  private final String _fragment;
  private final StringBuilder _query = new StringBuilder();

  private URLBuilder(URI uri) {
    _scheme = uri.getScheme();
    _authority = uri.getRawAuthority();
    _host = uri.getHost();
    _path = uri.isOpaque() ? uri.getRawSchemeSpecificPart() : uri.getRawPath();
    _fragment = uri.getRawFragment();
    if (uri.getRawQuery() != null) {
      _query.append(uri.getRawQuery());
    }
  }

  /**
   * @param url an encoded URL
   * @throws URISyntaxException if the url cannot be parsed
   */
  public static URLBuilder createFromURL(String url) throws URISyntaxException {
    return new URLBuilder(new URI(url));
  }

  public static URLBuilder createFromURL(URL url) throws URISyntaxException {
    return createFromURL(url.getURL());
  }

  /**
   * Appends an encoded query ("a=1&amp;b=2", with or without the leading '?').
   *
   * @throws URISyntaxException if the query is not a valid encoded query
   */
  public void addQuery(String query) throws URISyntaxException {
    if (query.startsWith("?")) {
      query = query.substring(1);
    }
    new URI("?" + query); // checks the syntax
    if (query.length() > 0) {
      if (_query.length() > 0) {
        _query.append('&');
      }
      _query.append(query);
    }
  }

  /**
   * Appends the query's raw query string, or its parameters when it has none.
   */
  public void addQuery(Query query) throws URISyntaxException {
    if (query.getQuery() != null) {
      addQuery(query.getQuery());
      return;
    }
    for (Iterator<String> iter = query.getParameterNames(); iter.hasNext(); ) {
      String name = iter.next();
      for (String value : query.getParameterValues(name)) {
        addQuery(urlEncode(name) + "=" + urlEncode(value));
      }
    }
  }

  public String getScheme() {
    return _scheme;
  }

  public String getHost() {
    return _host;
  }

  public String getURL() {
    StringBuilder sb = new StringBuilder();
    if (_scheme != null) {
      sb.append(_scheme).append(':');
    }
    if (_authority != null) {
      sb.append("//").append(_authority);
    }
    if (_path != null) {
      sb.append(_path);
    }
    if (_query.length() > 0) {
      sb.append('?').append(_query);
    }
    if (_fragment != null) {
      sb.append('#').append(_fragment);
    }
    return sb.toString();
  }

  public String toString() {
    return getURL();
  }

  /**
   * @return s encoded as UTF-8 for a query (spaces become '+'); null for null
   */
  public static String urlEncode(String s) {
    if (s == null) {
      return null;
    }
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }
}
