package com.linkedin.util.partitions;

/**
 * Matches no key, yet reports overlap with every range. Registered with any other range in
 * BasePartitionMgr, it triggers "Range overlap detected".
 */
public class EmptyRange extends AbstractRange
{
    private static final long serialVersionUID = 1L;

    @Override
    public boolean hasOverlap(PartitionRange range)
    {
        return true;
    }

    @Override
    public boolean isInRange(PartitionKey key)
    {
        return false;
    }

    @Override
    public boolean isSameKind(PartitionRange range)
    {
        return true;
    }

    @Override
    public boolean isSupported(PartitionKey key)
    {
        return true;
    }

}
