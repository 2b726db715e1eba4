package org.lorleto.util.url;

import java.util.Iterator;
import java.util.Map;

/**
 * Generic model of a query, consisting url encoded search query. The tag 'Query' is usually used
 * with web applications where parameters encoded into the URL, e.g.
 * http://www.yahoo.com/search?hl=en&q=patterns+web&btnG=Google+Search This url has three query
 * parameters: hl, q, and btnG. The url itself can also identified as query. Here it is the
 * substring "?h1=en&q=patterns+web&btnG=Google+Search"
 * 
 */
public interface Query {

  /**
   * {@link #getQuery()} may be null for request with POST method
   * 
   * @return hasQueryParameters
   */
  public boolean getHasQueryParameters();

  /** @return an iterator over parameter names */
  public Iterator<String> getParameterNames();

  /**
   * {@link #getParameterValues(String)}
   * 
   * @return raw query or null using POST
   */
  public String getQuery();

  /**
   * gracefully escaped
   * 
   * @param name
   * @return value, or null if not available, an array if several values exist.
   */
  public String[] getParameterValues(String name);

  /**
   * @return a read-only map of query parameters
   */
  public Map<String, String[]> getParameterMap();

  /**
   * gracefully escaped
   * 
   * @param name
   * @return value, or null if not available. If multiple values exist, the first one is returned
   * @throws IllegalStateException
   *           iff maultiple values exist.
   */
  public String getParameter(String name);

  /**
   * @param <T>
   *          the enum
   * @param name
   *          get the enum from request param with name
   * @param enumClass
   *          the enum class
   * @return the enum
   * @throws EnumConstantNotPresentException
   *           if the parameter exits and enumClass is not null but there is no such enum constant
   *           for enumClass
   */
  public <T extends Enum<T>> T getEnumParameter(String name, Class<T> enumClass);

  /**
   * @return encoding of the query
   */
  public String getEncoding();

  /**
   * @param name
   * @return a boolean parameter
   */
  public boolean getBooleanParameter(String name);

  /**
   * parses parameter as int and returns value. If parameter is not present, returns default value.
   * 
   * @param value
   *          the parameter
   * @param defaultValue
   *          the default value
   * @return int value of the parameter
   */
  public int getIntParameter(String value, int defaultValue);
}
