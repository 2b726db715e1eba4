/*
 * Models a range that contains every key, exposed as one shared instance created when the class
 * loads.
 */
package com.linkedin.util.partitions;

import java.io.Serializable;

public class InfiniteRange extends AbstractRange implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private static InfiniteRange instance;
    
    static
    {
        instance = new InfiniteRange();
    }
    
    public static InfiniteRange instance()
    {
        return instance;
    }

    @Override
    public boolean hasOverlap(PartitionRange range)
    {
        if (range == null)
        {
            return false;
        }
        // Any non-null range counts as overlapping, so BasePartitionMgr throws when this range is
        // registered beside any other range.
        return true;
    }

    @Override
    public boolean isInRange(PartitionKey key)
    {
        return true;
    }

    @Override
    public boolean isSameKind(PartitionRange range)
    {
        return (range instanceof PartitionRange);
    }

    @Override
    public boolean isSupported(PartitionKey key)
    {
        return true;
    }

    @Override
    public String toString()
    {
        return "Infinite Range";
    }
    
    


}
