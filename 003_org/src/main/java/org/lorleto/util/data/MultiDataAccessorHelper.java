package org.lorleto.util.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class providing static helper methods attached to the MultiDataAccessor contract.
 */
public class MultiDataAccessorHelper {
    private MultiDataAccessorHelper() {}

    /**
     * Returns a Map containing a Map of data that are available inside given DataAccessor
     * @param dataAccessor instance from which to retrieve the data
     * @param keys set of keys to find
     * @return a Map with the found data
     */
    public static <T> Map<String, T> findData(DataAccessor dataAccessor, Set<String> keys) {
        Map<String, T> retMap = new HashMap<String, T>(keys.size());
        for(String key : keys) {
            // findData returns null both for absent names and for names mapped to null. Both are
            // left out, so the map holds only non-null values.
            T val = dataAccessor.findData(key);
            if(val != null) {
                retMap.put(key, val);
            }
        }
        return retMap;
    }
}
