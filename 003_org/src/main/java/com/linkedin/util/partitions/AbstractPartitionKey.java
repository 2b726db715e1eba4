package com.linkedin.util.partitions;

import java.io.Serializable;

/**
 * An abstract implementation of a partition key.  Implements the casting support
 *
 */
public class AbstractPartitionKey implements PartitionKey, Serializable
{
    /**
     * Not checked here: type erasure makes this cast a no-op, so a wrong keyClazz fails with
     * ClassCastException where the caller uses the result.
     */
    private static final long serialVersionUID = 1L;

    @Override
    public <T extends PartitionKey> T as(Class<T> keyClazz)
    {
        // TODO - this is fine but we should thinks about assert statements to insure that classes cast
        // properly.  For example, an IDKey cannot be an XyzKey - make sure the class can actually be cast
        @SuppressWarnings("unchecked")
        T ret = (T) this;
        return ret;
    }

    /**
     * True when this object is an instance of keyClazz (its own class, a superclass or an interface).
     */
    @Override
    public <T extends PartitionKey> boolean is(Class<T> keyClazz)
    {
        return keyClazz.isAssignableFrom(this.getClass());
    }

}
