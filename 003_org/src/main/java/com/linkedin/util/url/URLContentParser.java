package com.linkedin.util.url;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;

/**
 * Parses a piece of content and returns an iterator of the
 * parts that are considered urls.
 */
public class URLContentParser
{
  private static final String MODULE = URLContentParser.class.getName();
  private static final Log log = Log.getLog(MODULE);

  /**
   * The shared instance holds no per-call state; every parse creates its own Matcher.
   */
  private static final URLContentParser instance = new URLContentParser();

  /**
   * Top level domains accepted in URLs.
   */
  private static final String TOP_LEVEL_DOMAINS = "((?i)aero|asia|biz|cat|com|coop|edu|gov|info|int|jobs|mil|mobi|museum|name|net|org|pro|tel|travel|[a-z]{2})";

  private static final String URL_HTTP = "(ht|f)tp(s?)\\:\\/\\/";
  private static final String URL_USERNAME_PASSWORD = "([\\w]+:\\w+@)?";
  /**
   * The (?i) inside TOP_LEVEL_DOMAINS covers only that group, so any two letters of either case
   * pass as a top-level domain. The second alternative takes dotted IPv4 hosts with one to three
   * digits per part.
   */
  private static final String URL_HOSTNAME_WWW_OPTIONAL = "(((www\\.)?(([a-zA-Z0-9][\\w\\-]*\\.)+" + TOP_LEVEL_DOMAINS + "))|((\\d{1,3})(\\.\\d{1,3}){3}))";
  // only used in case of scheme absence.
  private static final String URL_HOSTNAME_WWW_REQUIRED = "(((www\\.)(([a-zA-Z0-9][\\w\\-]*\\.)+" + TOP_LEVEL_DOMAINS + ")))";
  private static final String URL_PORT_PATH_PARAMETERS = "(:[\\d]{1,5})?(((/+)([\\S&&[^</\"]]+/+)*([\\S&&[^</\"]]*([\\S&&[^</\".,;:!>'\\])\\?]])(\\.[\\w]{3,4})?)?)?((\\?\\w+(=[%\\w]+)?)(&\\w+(=\\w+)?)*)?)?";
  /**
   * This lookahead rejects a match end that is followed by a word character or '/', so a URL is
   * not cut off mid-token.
   */
  private static final String WORD_BOUNDARY = "(?![\\w/])";

  private static final String URL_REGEX_STRING_POST = URL_USERNAME_PASSWORD + URL_HOSTNAME_WWW_OPTIONAL + URL_PORT_PATH_PARAMETERS;

  private static final Pattern URL_REGEX = Pattern.compile("(" + URL_HTTP + ")" + URL_REGEX_STRING_POST);
  /** Matches a URL sub-string within a bigger string. */
  private static final Pattern URL_INCOMPLETE_REGEX =
      Pattern.compile("(" + URL_HTTP + ")?" + URL_REGEX_STRING_POST + WORD_BOUNDARY);
  private static final Pattern URL_SCHEME_OPTIONAL_REGEX =
      Pattern.compile("((" + URL_HTTP + URL_USERNAME_PASSWORD + URL_HOSTNAME_WWW_OPTIONAL + ")|(" + URL_HOSTNAME_WWW_REQUIRED + "))" + URL_PORT_PATH_PARAMETERS);

  /** Matches the URL protocol. */
  private static final Pattern URL_SCHEME = Pattern.compile(URL_HTTP);

  /**
   * Represents a single part of a piece of content, which is either a
   * full url or plain text.
   */
  public static class ContentPart
  {
    /**
     * Enumerates the different types of content that a <code>ContentPart</code>
     * can be.
     */
    protected enum Type { URL, TEXT }

    /** The type of the content part. */
    private final Type _type;
    /** The value of the content part. */
    private final String _value;

    /**
     * Creates a new ContentPart.
     *
     * @param type The Type of the part.
     * @param value The value of the content part.
     */
    protected ContentPart( Type type, String value )
    {
      _type = type;
      _value = value;
    }

    /**
     * The type of this content part.
     */
    public Type getType()
    {
      return _type;
    }

    /**
     * The value of this content part.
     */
    public String getValue()
    {
      return _value;
    }

    /**
     * Checks if this <code>ContentPart</code> is a URL.
     */
    public boolean getIsURL()
    {
      return getType() == Type.URL;
    }

    /**
     * Checks if this <code>ContentPart</code> is plain text.
     */
    public boolean getIsText()
    {
      return getType() == Type.TEXT;
    }
  }

  /**
   * Parses a given string into a list of parts.
   *
   * @param content The content to parse.
   * @param looseMatch Allow missing protocol and conflict in matching eg: google.com1.123 would be recognized
   * @return A list of content parts.
   */
  public Iterable<ContentPart> parse(String content, boolean looseMatch)
  {
    return parse(content, looseMatch, false);
  }

  /**
   * Parses a given string into a list of parts.
   *
   * @param content The content to parse.
   * @param looseMatch Allow missing protocol and conflict in matching eg: google.com1.123 would be recognized.
   * @param urlWithoutSchemeAccepted Allow to recognize url without protocol. This has an impact only if looseMatch is true
   * @return A list of content parts.
   */
  public Iterable<ContentPart> parse(String content, boolean looseMatch, boolean urlWithoutSchemeAccepted)
  {
    Pattern regex;
    if (looseMatch)
    {
      regex = urlWithoutSchemeAccepted ? URL_SCHEME_OPTIONAL_REGEX : URL_INCOMPLETE_REGEX;
    }
    else
    {
      regex = URL_REGEX;
    }
    return parse(regex, content);
  }

  /**
   * Parses a given string into a list of parts.
   *
   * @param content The content to parse.
   * @param regex The pattern used to match urls.
   * @return A list of content parts.
   */
  public Iterable<ContentPart> parse(Pattern regex, String content)
  {
    if (content == null) {
      // Null content yields an immutable empty list.
      return Collections.emptyList();
    }

    Matcher m = regex.matcher(content);
    List<ContentPart> parts = new ArrayList<ContentPart>();

    // end marks where the last match stopped. Text between matches becomes TEXT parts, so the
    // parts keep the content's order and join back into it.
    int end = 0;
    int len = content.length();

    while (m.find())
    {
      int start = m.start();

      if (start > end)
      {
        parts.add(new ContentPart(ContentPart.Type.TEXT, content.substring(end, start)));
      }
      String url = content.substring(start, m.end());
      addUrl(parts, url);
      end = m.end();
    }

    if (end < len)
    {
      parts.add(new ContentPart(ContentPart.Type.TEXT, content.substring(end, len)));
    }

    return parts;
  }

  /**
   * Helper method to check if <code>url</code> is a valid URL.
   *
   * @param parts The list to add the new part to.
   * @param url The content part representing the URL to parse.
   */
  private void addUrl(List<ContentPart> parts, String url)
  {
    if (url == null || url.length() == 0)
    {
      return;
    }

    try
    {
      // add protocol if alphanumeric for java URL to be happy
      Matcher sm = URL_SCHEME.matcher(url);
      String fullUrl;
      if (Character.isLetterOrDigit(url.charAt(0)) && (!sm.find() || sm.start() > 0))
        fullUrl = "http://" + url;
      else
        fullUrl = url;

      // throws MalformedURLException
      new URL(fullUrl);

      parts.add(new ContentPart(ContentPart.Type.URL, url));
    }
    catch (MalformedURLException e)
    {
      // if not a proper url then just add as text
      parts.add(new ContentPart(ContentPart.Type.TEXT, url));
      // A rejected match still becomes a TEXT part, so two TEXT parts can end up adjacent.
      if (log.isDebugEnabled())
      {
        log.debug(MODULE + ".parse: Could not parse url <" + Utils.nullSafe(url) + "> due to MalformedURLException <"
                  + Utils.nullSafe(e.getMessage()) + ">");
      }
    }
  }

  /**
   * Retrieve the singleton instance of the parser.
   *
   * @return URLContentParser
   */
  public static URLContentParser instance()
  {
    return instance;
  }

  /** Containing class groups of the url regex */
  public static class UrlGroups
  {
    public static final int HTTP = 1;
    public static final int FULL_DOMAIN = 5;
    public static final int DOMAIN_NAME = 8;
    public static final int PATH = 15;
  }

  /**
   * Returns an unstarted matcher, so callers must run matches() or find() before reading groups.
   */
  public static Matcher matchUrl(String url)
  {
    return URL_INCOMPLETE_REGEX.matcher(url);
  }
}
