/*
 * Turns the raw lookup of getRawData into three typed reads that differ only on a NullData result:
 * return the given default, throw MissingDataException, or return null. Subclasses supply
 * getRawData.
 */
package org.lorleto.util.data;

/**
 * @see org.lorleto.util.data.DataAccessor
 */
public abstract class AbstractDataAccessor implements DataAccessor {
    /**
     * @see org.lorleto.util.data.DataAccessor#getData(java.lang.String, java.lang.Object) 
     */
    public <T> T getData(final String dataName, final T defaultValue) {
        Object res = getRawData(dataName);
        if(res instanceof NullData) {
            return defaultValue;
        } else {
            // Unchecked cast, so a wrong T only fails with ClassCastException where the caller
            // assigns the result.
            return (T)res;
        }
    }

    /**
     * @see org.lorleto.util.data.DataAccessor#getData(java.lang.String)
     */
    public <T> T getData(final String dataName) throws MissingDataException {
        Object res = getRawData(dataName);

        if(res instanceof NullData) {
            throw new MissingDataException(dataName);
        } else {
            // A stored null is not NullData, so it is returned here rather than thrown.
            return (T) res;
        }
    }

    public <T> T findData(String dataName) {
        Object res = getRawData(dataName);
        if(res instanceof NullData) {
            return null;
        } else {
            return (T)res;
        }
    }
}
