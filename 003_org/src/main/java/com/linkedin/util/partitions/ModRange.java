/*
 * Partitions IDKey ids by remainder: a key matches when its id modulo _mod equals _idx. For
 * example, ModRange(2, 4) matches 2, 6 and 10, since each leaves remainder 2 when divided by 4.
 */
package com.linkedin.util.partitions;

import java.io.Serializable;

public class ModRange extends AbstractRange implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    public static class Config
    {
        private int _idx;
        private int _mod;
        
        public int getIdx()
        {
            return _idx;
        }
        public void setIdx(int idx)
        {
            _idx = idx;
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
    
    private final int _idx;
    private final int _mod;
    
    /**
     * @param idx
     * @param mod
     */
    public ModRange(int idx, int mod)
    {
        super();
        _idx = idx;
        _mod = mod;
    }
        
    public ModRange(Config config)
    {
        this(config.getIdx(), config.getMod());
    }

    public int getIdx()
    {
        return _idx;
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
        ModRange r = (ModRange) range;
        // Overlap is reported only for an identical idx and mod pair; ranges with different moduli
        // are never treated as overlapping.
        return r.getIdx() == getIdx() && r.getMod() == getMod();
    }
    
    @Override
    public boolean isSupported(PartitionKey key)
    {
        return (key instanceof IDKey);
    }
    
    @Override
    public boolean isSameKind(PartitionRange range)
    {
        return (range instanceof ModRange);
    }
    
    @Override
    public boolean isInRange(PartitionKey key)
    {
        if (!isSupported(key))
        {
            return false;
        }
        
        IDKey idKey = (IDKey) key;
        int id = idKey.getID();
        // Java's remainder keeps the sign of the id, so a negative id gives a remainder of zero or
        // below (for example, -6 % 4 is -2) and can match only a non-positive _idx; a _mod of zero
        // makes this throw ArithmeticException.
        return (id % _mod) == _idx;
        
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + _idx;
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
        ModRange other = (ModRange) obj;
        if (_idx != other._idx)
            return false;
        if (_mod != other._mod)
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Renders as, for example, ModRange (x % 4 == 2).
        sb.append("ModRange (x % ");
        sb.append(_mod);
        sb.append(" == ");
        sb.append(_idx);
        sb.append(")");
        return sb.toString();
    }
}
