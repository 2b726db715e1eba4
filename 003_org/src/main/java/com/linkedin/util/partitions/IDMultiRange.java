/*
 * Treats a set of IDRange pieces as one partition range. An IDKey is in range when any piece
 * contains its id, and overlap is found by comparing pieces pairwise against another IDRange or
 * IDMultiRange. parse builds the pieces from a comma-separated string; for example, "1-5,9" gives
 * [1-5] and [9-9].
 */
package com.linkedin.util.partitions;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.lorleto.util.Utils;
import org.lorleto.util.config.ConfigHelper;

/**
 * A range of IDs represented by a set of other ranges.
 *
 */
public class IDMultiRange extends AbstractRange implements Serializable
{
    private static final long serialVersionUID = 1L;
    
   public static class Config
   {
       private Set<IDRange> _ranges;

       public Set<IDRange> getRanges()
       {
           return ConfigHelper.getRequired(_ranges);
       }

       public void setRanges(Set<IDRange> ranges)
       {
           _ranges = ranges;
       }
   }
   
   private final Set<IDRange> _rangeSet;
   
   /**
    * Constructor
    * @param rangeSet
    */
   public IDMultiRange(Set<IDRange> rangeSet)
   {
       // The set is wrapped, not copied, so later changes to the caller's set show through this
       // view.
       _rangeSet = Collections.unmodifiableSet(rangeSet);
   }
   
   /**
    * Constructor
    * @param config
    */
   public IDMultiRange(Config config)
   {
       this(config.getRanges());
   }
   
   public Set<IDRange> getRanges()
   {
       return _rangeSet;
   }
   
    @Override
    public boolean hasOverlap(PartitionRange range)
    {
        // IDRange input is handled here, but isSameKind accepts only IDMultiRange, so
        // BasePartitionMgr rejects an IDRange and an IDMultiRange registered together.
        if (range instanceof IDRange)
        {
            IDRange idrange = (IDRange) range;
            for (IDRange r : _rangeSet)
            {
                if (r.hasOverlap(idrange))
                {
                    return true;
                }
            }
        }
        else if (range instanceof IDMultiRange)
        {
            IDMultiRange multiRange = (IDMultiRange) range;
            for (IDRange r : _rangeSet)
            {
                for (IDRange mr : multiRange.getRanges())
                {
                    if (r.hasOverlap(mr))
                    {
                        return true;
                    }
                }
            }
        }
        // Any other range type reports no overlap, and so does an empty piece set, since neither
        // loop runs.
        return false;
    }

    @Override
    public boolean isInRange(PartitionKey key)
    {
        if (!isSupported(key))
        {
            return false;
        }
        IDKey idKey = (IDKey) key;
        return isInRange(idKey.getID());
    }

    /**
     * Determine if the specified member id is in range
     * @param id
     * @return
     */
    public boolean isInRange(int id)
    {
        // An empty piece set, which parse produces for an empty string, contains no id.
        for (IDRange r : _rangeSet)
        {
            if (r.isInRange(id))
            {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean isSameKind(PartitionRange range)
    {
        return (range instanceof IDMultiRange);
    }


    @Override
    public boolean isSupported(PartitionKey key)
    {
        return (key instanceof IDKey);
    }
    
    /**
     * Utility to parse from a set of ID range string.  Assumes a comma-delimited format
     * @param s
     */
    public static IDMultiRange parse(String s)
    {
        Set<IDRange> ranges = new HashSet<IDRange>();
        if (!Utils.isEmptyString(s))
        {
            // Parts are not trimmed before IDRange.parse, so "1, 2" fails: " 2" is not a valid
            // integer, and IDRange.parse turns the NumberFormatException into an
            // IllegalArgumentException.
            String parts[] = s.split(",");
            for (String p : parts) 
            {
                IDRange r = IDRange.parse(p);
                // Duplicate parts collapse into one piece, because IDRange equality compares only
                // start and end.
                ranges.add(r);
            }
        }
        return new IDMultiRange(ranges);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_rangeSet == null) ? 0 : _rangeSet.hashCode());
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
        IDMultiRange other = (IDMultiRange) obj;
        if (_rangeSet == null)
        {
            if (other._rangeSet != null)
                return false;
        }
        else if (!_rangeSet.equals(other._rangeSet))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        // Pieces are appended in set order with no separator, e.g. IDMultiRange={IDRange
        // [1-5]IDRange [9-9]}.
        StringBuilder sb = new StringBuilder();
        sb.append("IDMultiRange={");
        for (IDRange r : _rangeSet) 
        {
            sb.append(r.toString());
        }
        sb.append("}");
        return sb.toString();
       
    }
   
   
   
   

}
