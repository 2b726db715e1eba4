package org.lorleto.util.data;

/**
 * DataAccessor is used to get parameters used to configure the application.
 */
public interface DataAccessor {

    /**
     * Returns data of the specified type.
     * @param dataName name of the requested data
     * @param defaultValue default implementation returns this value if the data is non available
     * @param <T> type of the data
     * @return the data of the specified type
     * @see org.lorleto.util.data.MissingDataException
     */
    public <T> T getData(String dataName, T defaultValue);

    /**
     * Returns data of the specified type.
     * @param dataName name of the requested data
     * @param <T> type of the data
     * @return the data of the specified type
     * @throws MissingDataException if the requested data is not available
     */
    public <T> T getData(String dataName) throws MissingDataException;

    /**
     * Returns data of the specified type.
     * @param dataName name of the requested data
     * @return null if the data is not available or the data of the requested type
     */
    public <T> T findData(String dataName);

    /**
     * Returns raw data. The implementation must guarantee the following:
     *  - Return a NullData instance if no data can be found
     * @param name name of the data to find
     * @return the data or a NullData instance
     */
    Object getRawData(String name);

}
