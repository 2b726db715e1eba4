package com.linkedin.util.partitions;

/**
 * Matches no key and reports overlap with no range. Registered with any other range in
 * BasePartitionMgr, it does not conflict with that range.
 */
public class EmptyRange extends AbstractRange
{
    private static final long serialVersionUID = 1L;

    @Override
    public boolean hasOverlap(PartitionRange range)
    {
        return false;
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
