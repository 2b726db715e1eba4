/*
 * Chars are ordered by the collation rules of one Locale: each char is wrapped as a one-char
 * string and compared by a Collator, and instances come only from the two factory methods.
 */
package com.linkedin.util.tst;

import java.text.Collator;
import java.util.Locale;

public class UnicodeCharComparator implements CharComparator
{
  private Collator _collator;

  private UnicodeCharComparator(Locale locale)
  {
    _collator = Collator.getInstance(locale);
  }

  @Override
  public int compare(char c1, char c2)
  {
    return _collator.compare(String.valueOf(c1), String.valueOf(c2));
  }

  public static UnicodeCharComparator createDefault()
  {
    return new UnicodeCharComparator(Locale.getDefault());
  }

  public static UnicodeCharComparator create(Locale locale)
  {
    return new UnicodeCharComparator(locale);
  }
}
