package org.lorleto.util.data;

import java.util.Map;
import java.util.Set;

/**
 * Extends the DataAccessor contract so multiple data can be retrieved at once
 */
public interface MultiDataAccessor extends DataAccessor {
    /**
     * Returns a Map containing a Map of data that are available inside this DataAccessor
     * @param keys set of keys to find
     * @return a Map with the found data
     */
    <T> Map<String, T> findData(Set<String> keys);

}
