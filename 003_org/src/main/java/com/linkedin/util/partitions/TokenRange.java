/*
 * Defines a partition range of string tokens between a start and an end prefix, compared
 * case-insensitively over the shorter length of the two strings. The constructor trims both bounds
 * and turns "..." into the lowest or highest char so that side is open. isInRange tests one
 * TokenKey with compareTok; hasOverlap tests another TokenRange with comparePfx. Only TokenKey
 * keys and TokenRange ranges are considered; others give false.
 */
package com.linkedin.util.partitions;

import java.io.Serializable;

import org.lorleto.util.Utils;
import org.lorleto.util.config.ConfigHelper;

public class TokenRange extends AbstractRange implements Serializable
{
  private static final long serialVersionUID = 1L;
  private static final String UNBOUNDED_PREFIX = "...";
  private final String _startPfx;
  private final String _endPfx;

  public TokenRange(String startPfx, String endPfx)
  {
    if (Utils.isEmptyString(startPfx) || Utils.isEmptyString(endPfx))
    {
      throw new IllegalArgumentException("start and end tokes must be not empty");
    }
    // "..." at the start becomes Character.MIN_VALUE, which the first char of every non-empty
    // token is at or above, so the lower bound drops out.
    if (startPfx.trim().equals(UNBOUNDED_PREFIX))
    {
      _startPfx = String.valueOf(Character.MIN_VALUE);
    }
    else
    {
      _startPfx = startPfx.trim();
    }
    // Likewise Character.MAX_VALUE at the end is at or above the first char of any token.
    if (endPfx.trim().equals(UNBOUNDED_PREFIX))
    {
      _endPfx = String.valueOf(Character.MAX_VALUE);
    }
    else
    {
      _endPfx = endPfx.trim();
    }
  }

  public TokenRange(Config config)
  {
    this(config.getStartPfx(), config.getEndPfx());
  }

  public String getStartPfx()
  {
    return _startPfx;
  }

  public String getEndPfx()
  {
    return _endPfx;
  }

  @Override
  public boolean hasOverlap(PartitionRange range)
  {
    if (!isSameKind(range))
    {
      return false;
    }

    // Example: this ["b","d"] and other ["a","z"]: neither end of the other lies inside this
    // range, but this start "b" lies inside the other, so the third test returns true.
    TokenRange r = (TokenRange)range;

    // True when the other range's start or end lies within this range's bounds, or this range's
    // start lies within the other range's bounds.
    return ((comparePfx(r.getStartPfx(), _startPfx) >= 0 &&
     comparePfx(r.getStartPfx(), _endPfx) <= 0) || (comparePfx(r.getEndPfx(), _startPfx) >= 0 &&
         comparePfx(r.getEndPfx(), _endPfx) <= 0) || (comparePfx(_startPfx, r.getStartPfx()) >= 0 &&
         comparePfx(_startPfx, r.getEndPfx()) <= 0));
  }

  @Override
  public boolean isSupported(PartitionKey key)
  {
    return key instanceof TokenKey;
  }

  @Override
  public boolean isSameKind(PartitionRange range)
  {
    return range instanceof TokenRange;
  }

  @Override
  public boolean isInRange(PartitionKey key)
  {
    if (!isSupported(key))
    {
      return false;
    }
    TokenKey tk = (TokenKey)key;
    String t = tk.getToken();

    // Both bounds are inclusive at prefix length: with bounds "b" and "d", "cat" and "dog" are in
    // range because only their first char is compared, while "a" and "egg" are not.
    return ((compareTok(_startPfx, t) >= 0) && compareTok(_endPfx, t) <= 0);
  }

  /**
   * Compares prefix to token.
   * Compares token and prefix by length of a shorter one
   */
  private int compareTok(final String pfx, final String token)
  {
    // Cutting the token to the prefix length makes a token that begins with the prefix compare
    // equal to it, e.g. "Dog" against "do" gives 0 since case is ignored.
    String t;
    if (token.length() > pfx.length())
    {
      t = token.substring(0, pfx.length());
    }
    else
    {
      t = token;
    }
    return t.compareToIgnoreCase(pfx);
  }

  /**
   * Compares two prefixes by length of a shorter one
   */
  private int comparePfx(final String pfx1, final String pfx2)
  {
    // Cutting the longer side to the shorter length makes a prefix equal to any of its extensions,
    // so "ab" and "abc" compare as 0.
    String s1;
    String s2;
    if (pfx1.length() > pfx2.length())
    {
      s1 = pfx1.substring(0, pfx2.length());
      s2 = pfx2;
    }
    else if (pfx2.length() > pfx1.length())
    {
      s2 = pfx2.substring(0, pfx1.length());
      s1 = pfx1;
    }
    else
    {
      s1 = pfx1;
      s2 = pfx2;
    }
    return s1.compareToIgnoreCase(s2);
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((_endPfx == null) ? 0 : _endPfx.hashCode());
    result = prime * result + ((_startPfx == null) ? 0 : _startPfx.hashCode());
    return result;
  }

  /**
   * Equality uses the stored trimmed bounds and is case-sensitive, so ranges "B"-"D" and "b"-"d"
   * are unequal though their comparisons ignore case.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    TokenRange other = (TokenRange)obj;
    if (_endPfx == null)
    {
      if (other._endPfx != null)
        return false;
    }
    else if (!_endPfx.equals(other._endPfx))
      return false;
    if (_startPfx == null)
    {
      if (other._startPfx != null)
        return false;
    }
    else if (!_startPfx.equals(other._startPfx))
      return false;
    return true;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("TokenRange (");
    sb.append(_startPfx);
    sb.append(",");
    sb.append(_endPfx);
    sb.append(")");
    return sb.toString();
  }

  public static class Config
  {
    private String _startPfx;
    private String _endPfx;

    public String getStartPfx()
    {
      return ConfigHelper.getRequired(_startPfx);
    }

    public void setStartPfx(String startPfx)
    {
      _startPfx = startPfx;
    }

    public String getEndPfx()
    {
      return ConfigHelper.getRequired(_endPfx);
    }

    public void setEndPfx(String endPfx)
    {
      _endPfx = endPfx;
    }
  }
}
