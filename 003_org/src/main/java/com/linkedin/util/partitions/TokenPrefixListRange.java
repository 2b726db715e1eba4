/*
 * Defines a partition range as a list of string prefixes: a token key is in range when it starts
 * with any prefix. isInRange and hasOverlap both rely on startWithPrefix, which scans the list in
 * order and stops at the first match. Only TokenKey keys and TokenPrefixListRange ranges are
 * considered; others give false.
 */
package com.linkedin.util.partitions;

import java.util.List;

import org.lorleto.util.config.ConfigHelper;

public class TokenPrefixListRange extends AbstractRange implements PartitionRange
{
  private final List<String> _prefixes;

  public TokenPrefixListRange(List<String> prefixes)
  {
    super();
    _prefixes = prefixes;
  }

  public TokenPrefixListRange(Config config)
  {
    this(config.getPrefixes());
  }

  @Override
  public boolean hasOverlap(PartitionRange range)
  {
    if (!isSameKind(range))
    {
      return false;
    }

    // Lists overlap when a prefix of either side starts with a prefix of the other, checked both
    // ways; e.g. ["ab"] and ["abc"] overlap because "abc" starts with "ab", found by the first
    // loop. An empty list on either side overlaps nothing.
    TokenPrefixListRange prefixListRange = (TokenPrefixListRange)range;
    for (String prefix : prefixListRange.getPrefixes())
    {
      if (this.startWithPrefix(prefix))
      {
        return true;
      }
    }
    for (String prefix : this._prefixes)
    {
      if (prefixListRange.startWithPrefix(prefix))
      {
        return true;
      }
    }

    return false;
  }

  public Iterable<String> getPrefixes()
  {
    return _prefixes;
  }

  @Override
  public boolean isInRange(PartitionKey key)
  {
    if (!isSupported(key))
    {
      return false;
    }
    TokenKey token = (TokenKey)key;
    return this.startWithPrefix(token.getToken());
  }

  private boolean startWithPrefix(String token)
  {
    for (String prefix : _prefixes)
    {
      if (token.startsWith(prefix))
      {
        return true;
      }
    }

    return false;
  }

  @Override
  public boolean isSameKind(PartitionRange range)
  {
    return range instanceof TokenPrefixListRange;
  }

  @Override
  public boolean isSupported(PartitionKey key)
  {
    return key instanceof TokenKey;
  }

  @Override
  public String toString()
  {
    return "TokenPLRange(" + _prefixes + ")";
  }

  public static class Config
  {
    private List<String> _prefixes;

    public List<String> getPrefixes()
    {
      return ConfigHelper.getRequired(_prefixes);
    }

    public void setPrefixes(List<String> prefixes)
    {
      _prefixes = prefixes;
    }
  }
}
