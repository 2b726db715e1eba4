/*
 * Reads JVM system properties, giving NullData for names not set.
 */
package org.lorleto.util.data;

/**
 * <code>DataAccessor</code> to retrieve System properties.
 */
public class SystemPropertiesDataAccessor extends AbstractDataAccessor {
    /**
     * @see org.lorleto.util.data.DataAccessor#getRawData(String)
     */
    public Object getRawData(final String dataName) {
        // containsKey is checked so that an unset name gives NullData rather than null.
        return System.getProperties().containsKey(dataName) ? System.getProperty(dataName) : NullData.INSTANCE;
    }
}
