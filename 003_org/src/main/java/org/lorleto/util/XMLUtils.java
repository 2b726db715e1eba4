package org.lorleto.util;

/**
 * Escaping of text for XML and HTML output, and the reverse.
 */
public class XMLUtils
{
  /**
   * Escapes the five characters XML reserves: &amp; &lt; &gt; &quot; &#39;. null gives null.
   */
  public static String xmlEncode(String s)
  {
    if (s == null) return null;
    StringBuilder sb = null;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      String rep;
      switch (c)
      {
        case '&': rep = "&amp;"; break;
        case '<': rep = "&lt;"; break;
        case '>': rep = "&gt;"; break;
        case '"': rep = "&quot;"; break;
        case '\'': rep = "&#39;"; break;
        default: rep = null;
      }
      if (rep != null && sb == null) sb = new StringBuilder(s.length() + 16).append(s, 0, i);
      if (sb != null)
      {
        if (rep != null) sb.append(rep);
        else sb.append(c);
      }
    }
    return sb == null ? s : sb.toString();
  }

  /**
   * Makes the text safe inside HTML: same escaping as xmlEncode. null gives null.
   */
  public static String htmlEncode(String s)
  {
    return xmlEncode(s);
  }

  /**
   * Reverses xmlEncode: the named entities amp, lt, gt, quot, apos and numeric entities (&#65;
   * &#x41;) are replaced by their character. Anything that is not a well formed known entity is
   * left as it is, so this never fails. null gives null.
   */
  public static String xmlDecodeSafely(String s)
  {
    if (s == null || s.indexOf('&') < 0) return s;
    StringBuilder sb = new StringBuilder(s.length());
    int i = 0;
    while (i < s.length())
    {
      char c = s.charAt(i);
      int semi = (c == '&') ? s.indexOf(';', i) : -1;
      String dec = (semi > i + 1 && semi - i <= 10) ? decodeEntity(s.substring(i + 1, semi)) : null;
      if (dec == null)
      {
        sb.append(c);
        i++;
      }
      else
      {
        sb.append(dec);
        i = semi + 1;
      }
    }
    return sb.toString();
  }

  private static String decodeEntity(String e)
  {
    if (e.equals("amp")) return "&";
    if (e.equals("lt")) return "<";
    if (e.equals("gt")) return ">";
    if (e.equals("quot")) return "\"";
    if (e.equals("apos")) return "'";
    if (e.length() > 1 && e.charAt(0) == '#')
    {
      try
      {
        int cp = (e.charAt(1) == 'x' || e.charAt(1) == 'X') ? Integer.parseInt(e.substring(2), 16)
                                                             : Integer.parseInt(e.substring(1));
        if (Character.isValidCodePoint(cp)) return new String(Character.toChars(cp));
      }
      catch (NumberFormatException ex)
      {
        // not a number: left as it is
      }
    }
    return null;
  }
}
