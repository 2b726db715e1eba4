package com.linkedin.util.partitions;

import java.util.HashSet;
import java.util.Set;

/**
 * Partition key wrapping an int id. equals compares the exact class, so a subclass instance never
 * equals an IDKey.
 */
public class IDKey extends AbstractPartitionKey
{
    private static final long serialVersionUID = 1L;
    
    private final int _ID;

    public IDKey(int ID)
    {
        super();
        _ID = ID;
    }

    public int getID()
    {
        return _ID;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + _ID;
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
        IDKey other = (IDKey) obj;
        if (_ID != other._ID)
            return false;
        return true;
    }
    
    /**
     * Utility method to convert an array of primitive ints into a set of PartitionKeys backed by an
     * IDKey type
     *  
     * @param ids
     * @return
     */
    public static Set<PartitionKey> createIDKeySet(int[] ids)
    {
        Set<PartitionKey> keySet = new HashSet<PartitionKey>();
        for (int id : ids)
        {
            keySet.add(new IDKey(id));
        }
        return keySet;
    }

    /**
     * Utility method to convert an id set into a set of PartitionKeys backed by an
     * IDKey type
     *  
     * @param idSet
     * @return
     */
    public static Set<PartitionKey> createIDKeySet(Set<Integer> idSet)
    {
        Set<PartitionKey> keySet = new HashSet<PartitionKey>();
        for (Integer id : idSet)
        {
            if (id != null)
            {
                keySet.add(new IDKey(id));
            }
        }
        return keySet;
    }

    /**
     * Takes a set of PartitionKeys and extracts all the IDKey instances and returns the IDs
     * @param keySet
     * @return
     */
    public static Set<Integer> toKeyIDSet(Set<PartitionKey> keySet)
    {
        Set<Integer> idSet = new HashSet<Integer>();
        for (PartitionKey key : keySet)
        {
            if (key != null && key.is(IDKey.class))
            {
                idSet.add(key.as(IDKey.class).getID());
            }       
        }
        return idSet;
    }

}
