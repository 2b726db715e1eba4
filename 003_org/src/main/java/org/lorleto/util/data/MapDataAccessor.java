/*
 * Exposes a Map as a DataAccessor, telling a key mapped to null apart from an absent one, and
 * merges two accessors into a new one backed by a fresh HashMap.
 */
package org.lorleto.util.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.lorleto.util.Mergeable;

/**
 * Access to content of a java.util.Map.
 */
public class MapDataAccessor extends AbstractDataAccessor implements Mergeable<MapDataAccessor> {
    private final Map _map;

    public MapDataAccessor(Map map) {
        _map = map;
    }

    /**
     * @see org.lorleto.util.data.DataAccessor#getRawData(String) 
     */
    public Object getRawData(String dataName) {
        Object res = _map.get(dataName);
        if (res == null) {
            // Runs only when get returns null, so a key stored with a null value yields null, not
            // NullData.
            if (!_map.containsKey(dataName)) {
                return NullData.INSTANCE;
            }
        }
        return res;
    }

    /**
     * @return an unmodifiable Map that is underling this accessor
     */
    public Map getRawMap() {
        return Collections.unmodifiableMap(_map);
    }

    public MapDataAccessor merge(MapDataAccessor other) {
        // Copies other first, then writes this map's entries over it, so on a shared key this
        // accessor wins.
        Map res = new HashMap(other.getRawMap());
        for (Object key : _map.keySet()) {
            res.put(key, _map.get(key));
        }
        return new MapDataAccessor(res);
    }

}
