package com.linkedin.util.lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StringUtils extends com.linkedin.util.text.StringUtils
{
  private StringUtils()
  {
  }

  /**
   * Splits a string into consecutive tokens whose estimated UTF-8 size does not exceed
   * maxUTF8Size. Each char is counted as 1, 2 or 3 bytes. Users will need to do UTF8 conversion of
   * returned strings for further consumption.
   */
  public static List<String> splitByUTF8Size(String text, int maxUTF8Size)
  {
    // A null text gives an immutable empty list, while "" gives an empty ArrayList.
    if (text == null)
    {
      return Collections.emptyList();
    }

    int count = 0;
    List<String> returned = new ArrayList<String>();
    int cutoffIndexStart = 0;

    for (int i = 0; i < text.length(); i++)
    {
      char ch = text.charAt(i);
      int delta;

      // Surrogate halves fall into the 3-byte branch, so a supplementary character counts 6
      // against its 4 real UTF-8 bytes. The estimate never undercounts.
      if ((int) ch <= 0x7F)
      {
        delta = 1;
      }
      else if ((int) ch <= 0x7FF)
      {
        delta = 2;
      }
      else
      {
        delta = 3;
      }

      if (count + delta > maxUTF8Size)
      {
        // Keep a surrogate pair together by cutting before its high half.
        int cut = i;
        if (Character.isLowSurrogate(ch) && cut - 1 > cutoffIndexStart
            && Character.isHighSurrogate(text.charAt(cut - 1)))
        {
          cut--;
        }
        String token = text.substring(cutoffIndexStart, cut);
        returned.add(token);

        cutoffIndexStart = cut;
        count = (i - cut) * 3;
      }

      count += delta;
    }

    // Example: "abc" with max 2 gives ["ab", "c"].
    if (count > 0)
    {
      String token = text.substring(cutoffIndexStart, text.length());
      returned.add(token);
    }

    return returned;
  }
}
