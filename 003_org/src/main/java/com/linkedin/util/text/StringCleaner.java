package com.linkedin.util.text;

/**
 * This class contains utility methods for cleaning up non XMLizable characters. It can be used wherever
 * non XMLizable characters cause problems.
 */
public class StringCleaner
{
  /**
   * Returns null for null and the same instance when every char is allowed. Otherwise it returns a
   * copy with each disallowed UTF-16 char removed.
   */
  public static String stripNonXmlizableChars(String str)
  {
    if (str == null)
    {
      return null;
    }

    int pos = 0;
    int codePoint = -1;
    int len = str.length();

    // optimization to skip initial valid characters
    for (; pos<len; pos++)
    {
      // The check works on single chars. A low surrogate passes only when the char before it is a
      // high surrogate.
      int prev = codePoint;
      codePoint = str.charAt(pos);
      if (! isXmlizableChar(codePoint, prev))
      {
        break;
      }
    }
    if (pos == len) return str; // No non-Xmlizable characters, return original string

    StringBuilder sb = new StringBuilder(len);
    sb.append(str.substring(0, pos));

    int lastInvalidPos = pos;

    // Starting one past the dropped char skips it. codePoint still holds it, so the next check
    // sees it as prev.
    for (++pos; pos<len; pos++)
    {
      int prev = codePoint;
      codePoint = str.charAt(pos);
      if (isXmlizableChar(codePoint, prev)) continue;

      sb.append(str.substring(lastInvalidPos + 1, pos));
      lastInvalidPos = pos;
    }

    sb.append(str.substring(lastInvalidPos + 1, len));
    return sb.toString();
  }

  
  /**
   *  Values:
   *  
      #x9 | #xA | #xD 
      [#x20-#xD7FF] 
      [#xE000-#xFFFD] 
      [#x10000-#x10FFFF]
   */
  private static boolean isXmlizableChar(int val, int prevVal)
  {
    if ((val >= 0x20 && val <= 0xD7FF) ||
        (val == 0x9) ||
        (val == 0xA) ||
        (val == 0xD) ||
        (val >= 0xE000 && val <= 0xFFFD) ||
        (val >= 0xD800 && val <= 0xDBFF))
      return true;

    // handle second half of surrogate pair     
    if (val >= 0xDC00 && val <= 0xDFFF &&
        prevVal >= 0xD800 && prevVal <= 0xDBFF)
      return true;

    return false;
  }
}
