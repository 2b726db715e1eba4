package com.linkedin.util.partitions;

import java.io.Serializable;

import org.lorleto.util.Utils;

/**
 * Inclusive range of int ids [startID, endID]. The constructor does not check the order, so
 * startID > endID yields a range that matches nothing.
 */
public class IDRange extends AbstractRange implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final int MAX_MEMBER_ID = Integer.MAX_VALUE;

    public static class Config
    {
        private int _startID;
        private int _endID;
        
        public int getStartID()
        {
            return _startID;
        }
        public void setStartID(int startID)
        {
            _startID = startID;
        }
        public int getEndID()
        {
            return _endID;
        }
        public void setEndID(int endID)
        {
            _endID = endID;
        }
        
        
    }
    
    private final int _startID;
    private final int _endID;

    /**
     * @param startID
     * @param endID
     */
    public IDRange(int startID, int endID)
    {
        super();
        _startID = startID;
        _endID = endID;
    }
    
    public IDRange(Config config)
    {
        this(config.getStartID(), config.getEndID());
    }

    public int getStartID()
    {
        return _startID;
    }

    public int getEndID()
    {
        return _endID;
    }
    
    /**
     * Bounds are inclusive, so [1-5] and [5-9] overlap. Ranges of another kind never overlap.
     */
    @Override
    public boolean hasOverlap(PartitionRange range)
    {
        if (!isSameKind(range))
        {
            return false;
        }
        IDRange r = (IDRange) range;

        
        // Is the start id in the range - or the end id - or is this range contained in the other
        return (_startID <= r.getStartID() && _endID >= r.getStartID()) ||
                (_startID <= r.getEndID() && _endID >= r.getEndID()) ||
                (r.getStartID() <= _startID && r.getEndID() >= _endID);
    }
    
    @Override
    public boolean isSupported(PartitionKey key)
    {
        return (key instanceof IDKey);
    }
    
    @Override
    public boolean isSameKind(PartitionRange range)
    {
        return (range instanceof IDRange);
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
        return isInRange(id);
    }
    
    public boolean isInRange(int id)
    {
        return id >= _startID && id <= _endID;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + _endID;
        result = prime * result + _startID;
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
        IDRange other = (IDRange) obj;
        if (_endID != other._endID)
            return false;
        if (_startID != other._startID)
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("IDRange [");
        sb.append(_startID);
        sb.append("-");
        sb.append(_endID);
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Parse a string into an iderange.  Currently understands the
     * <startids1 follwed by a '-' and then an endid> or just an <id>
     * 
     * @param s
     * @return
     */
    public static IDRange parse(String s)
    {
        
        if (Utils.isEmptyString(s))
        {
            throw new IllegalArgumentException();
        }
        int i = s.indexOf('-');
        int startID;
        int endID;
        
        try
        {
            if (i > 0)
            {
                if (i == s.length()-1)
                {
                    throw new IllegalArgumentException(s);
                }
                else
                {
                    startID = Integer.parseInt(s.substring(0,i));
                    // Only the character right after '-' is checked for '*'.
                    if (s.charAt(i+1) == '*')
                    {
                        // Go for broke - max integer value
                        endID = MAX_MEMBER_ID;
                    }
                    else{
                        endID = Integer.parseInt(s.substring(i+1));
                    }
                }
            }
            else if (i < 0)
            {
                startID = endID = Integer.parseInt(s);
            }
            else
            {
                throw new IllegalArgumentException(s);
            }
            return new IDRange(startID, endID);
        }
        catch (NumberFormatException nfe)
        {
            throw new IllegalArgumentException(s, nfe);
        }

    }
    
    /**
     * Create an unbounded range (Used in disjoint unbounded ranges don't need inclusivity)
     * @param config
     * @return
     */
    public static IDRange createUnboundedRange(Config config)
    {
        // Treats the configured start as exclusive: start 100 gives [101, Integer.MAX_VALUE].
        return createExclusiveStartUnboundedRange(config);
    }

    /**
     * Create an unbounded range (Used in disjoint unbounded ranges don't need inclusivity)
     * @param config
     * @return
     */
    public static IDRange createInclusiveStartUnboundedRange(Config config)
    {
        return new IDRange(config.getStartID(), MAX_MEMBER_ID);
    }

    /**
     * Create an unbounded range (Used in disjoint unbounded ranges don't need inclusivity)
     * @param config
     * @return
     */
    public static IDRange createExclusiveStartUnboundedRange(Config config)
    {
        // A start of Integer.MAX_VALUE overflows to Integer.MIN_VALUE here.
        return new IDRange(config.getStartID()+1, MAX_MEMBER_ID);
    }

    /**
     * Create an inclusive start exclusive end range
     * @param config
     * @return
     */
    public static IDRange createInclusiveStartExclusiveEndRange(Config config)
    {
        // End 200 gives [start, 199]. An end of Integer.MIN_VALUE wraps to Integer.MAX_VALUE.
        return new IDRange(config.getStartID(), config.getEndID()-1);
    }
    
    /**
     * Create an inclusive start inclusive end range
     * @param config
     * @return
     */
    public static IDRange createInclusiveStartInclusiveEndRange(Config config)
    {
        return new IDRange(config.getStartID(), config.getEndID());
    }
    
    /**
     * Create an exclusive start exclusive end range
     * @param config
     * @return
     */
    public static IDRange createExclusiveStartExclusiveEndRange(Config config)
    {
        // Start 100, end 200 gives [101,199]. Both adjustments can wrap at the int limits.
        return new IDRange(config.getStartID()+1, config.getEndID()-1);
    }
    
    /**
     * Create an exclusive start inclusive end range
     * @param config
     * @return
     */
    public static IDRange createExclusiveStartInclusiveEndRange(Config config)
    {
        return new IDRange(config.getStartID()+1, config.getEndID());
    }
}
