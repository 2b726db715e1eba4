package org.lorleto.util.data;

/**
 * This {@link org.lorleto.util.data.DataAccessor} simply returns the NullData object when asked data.
 */
public class NullDataAccessor extends AbstractDataAccessor {
    /**
     * Shared instance. The chain factories drop NullDataAccessor arguments and return this when
     * nothing else remains.
     */
    public static final NullDataAccessor INSTANCE = new NullDataAccessor();

    /**
     * @see org.lorleto.util.data.DataAccessor#getRawData(String)
     */
    public Object getRawData(String dataName) {
        return NullData.INSTANCE;
    }

}
