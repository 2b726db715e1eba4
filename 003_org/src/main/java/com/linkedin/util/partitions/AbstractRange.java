package com.linkedin.util.partitions;

import java.io.Serializable;

/**
 * An abstract implementation for a PartitionRange.  Contains the support for the
 * casting aspects of a range.
 *
 *
 */
public abstract class AbstractRange implements PartitionRange, Serializable
{
    /**
     * Not checked here: erasure makes the cast a no-op, so a wrong rangeClazz fails with
     * ClassCastException where the caller uses the result.
     */
    private static final long serialVersionUID = 1L;
    
    @Override
    public <T extends PartitionRange> T as(Class<T> rangeClazz)
    {
        // TODO - this is fine but we should thinks about assert statements to insure that classes cast
        // properly.  For example, an IDKey cannot be an XyzKey - make sure the class can actually be cast
        @SuppressWarnings("unchecked")
        T ret = (T) this;
        return ret;
    }

    /**
     * True when this object is an instance of rangeClazz (its own class, a superclass or an interface).
     */
    @Override
    public <T extends PartitionRange> boolean is(Class<T> rangeClazz)
    {
        return rangeClazz.isAssignableFrom(this.getClass());
    }
}
