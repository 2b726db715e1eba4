package org.lorleto.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a string at every occurrence of one delimiter character. Unlike String.split, empty
 * pieces (leading, inner and trailing) are kept, so "a,,b," gives "a", "", "b", "".
 */
public class StringSplitter
{
  private final char _delimiter;

  public StringSplitter(char delimiter)
  {
    _delimiter = delimiter;
  }

  public String[] split(String s)
  {
    List<String> res = new ArrayList<String>();
    int start = 0;
    int idx;
    while ((idx = s.indexOf(_delimiter, start)) >= 0) {
      res.add(s.substring(start, idx));
      start = idx + 1;
    }
    res.add(s.substring(start));
    return res.toArray(new String[res.size()]);
  }
}
