/*
 * Defines a partition range over IDKey ids by remainder: a key is in range when id % mod falls in
 * the stored index range. Both constructors require that index range to start at 0 or above and
 * end below mod, so it names remainder slots only. Overlap compares only the index ranges; the mod
 * values are not consulted. Keys other than IDKey and ranges other than VariableModRange give
 * false.
 */
package com.linkedin.util.partitions;

import java.io.Serializable;

public class VariableModRange extends AbstractRange implements Serializable
{
  private static final long serialVersionUID = 1L;
  private final int _mod;
  private final IDRange _idxRange;

  public VariableModRange(int mod, IDRange idxRange)
  {
    super();
    _mod = mod;
    _idxRange = idxRange;
    // Example: mod 10 accepts index ranges such as 0 to 9 or 3 to 5 and rejects an end of 10 or a
    // start of -1.
    if (_idxRange.getStartID() < 0 || _idxRange.getEndID() >= mod)
    {
      throw new IllegalArgumentException("Supplied IDRange must lie between [0,mod)");
    }
  }

  public VariableModRange(int mod, int startId, int endId)
  {
    super();
    _mod = mod;
    if (startId < 0 || endId >= mod)
    {
      throw new IllegalArgumentException("Supplied ID range must lie between [0,mod)");
    }
    _idxRange = new IDRange(startId, endId);
  }

  public VariableModRange(Config config)
  {
    this(config.getMod(), config.getIdxRange());
  }

  public IDRange getIdxRange()
  {
    return _idxRange;
  }

  public int getMod()
  {
    return _mod;
  }

  @Override
  public boolean hasOverlap(PartitionRange range)
  {
    if (!isSameKind(range))
    {
      return false;
    }

    VariableModRange r = (VariableModRange)range;
    // So mod 4 with indexes 1 to 2 and mod 8 with indexes 2 to 3 are judged on their index ranges
    // alone.
    return this.getIdxRange().hasOverlap(r.getIdxRange());
  }

  @Override
  public boolean isSupported(PartitionKey key)
  {
    return key instanceof IDKey;
  }

  @Override
  public boolean isSameKind(PartitionRange range)
  {
    return range instanceof VariableModRange;
  }

  @Override
  public boolean isInRange(PartitionKey key)
  {
    if (!isSupported(key))
    {
      return false;
    }
    IDKey idKey = (IDKey)key;
    int id = idKey.getID();

    // Example: mod 10 and id 23 give index 3, tested against the index range; in Java a negative
    // id gives a remainder of zero or below, such as -3 for -23.
    return this.getIdxRange().isInRange(new IDKey(id % _mod));
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("VariableModRange (x % ");
    sb.append(_mod);
    sb.append(" in ");
    sb.append(_idxRange.toString());
    sb.append(")");
    return sb.toString();
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((_idxRange == null) ? 0 : _idxRange.hashCode());
    result = prime * result + _mod;
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    VariableModRange other = (VariableModRange)obj;
    if (_idxRange == null)
    {
      if (other._idxRange != null)
        return false;
    }
    else if (!_idxRange.equals(other._idxRange))
      return false;
    if (_mod != other._mod)
      return false;
    return true;
  }

  public static class Config
  {
    private int _mod;
    private IDRange _idxRange;

    /**
     * Unlike the other Config classes here, these getters skip ConfigHelper.getRequired: an unset
     * mod reads as 0 and an unset index range as null.
     */
    public IDRange getIdxRange()
    {
      return _idxRange;
    }

    public void setIdxRange(IDRange idxRange)
    {
      _idxRange = idxRange;
    }

    public int getMod()
    {
      return _mod;
    }

    public void setMod(int mod)
    {
      _mod = mod;
    }

  }
}
