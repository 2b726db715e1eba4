/*
 * Keeps a two-way mapping between enum constants and their database values as a pair of HashMaps
 * that registerMapping always fills together. Lookups pass null through as null, and they throw
 * IllegalArgumentException for any value or constant that was never registered.
 */
package org.lorleto.util.sql;

import java.util.HashMap;
import java.util.Map;

public class DBEnumMapping<T extends Enum, DBValueType> {

    private final Map<DBValueType, T> _dbMapping = new HashMap<DBValueType, T>();
    private final Map<T, DBValueType> _enumMapping = new HashMap<T, DBValueType>();

    public void registerMapping(T myEnum, DBValueType dbValue) {

        // Rejects a pair if either side is already used, which keeps the mapping one-to-one; for
        // example, (A, "x") followed by (B, "x") throws.
        if (_dbMapping.containsKey(dbValue) || _enumMapping.containsKey(myEnum)) {
            throw new IllegalArgumentException("already registered "+myEnum+" / "+dbValue);
        }

        _dbMapping.put(dbValue, myEnum);
        _enumMapping.put(myEnum, dbValue);
    }

    public T getEnum(DBValueType dbValue)  {

        if (dbValue == null)
            return null;

        T myEnum = _dbMapping.get(dbValue);

        if (myEnum == null)
            throw new IllegalArgumentException(String.valueOf(dbValue));

        return myEnum;
    }

    public DBValueType getDBValue(T myEnum) {

        if (myEnum == null)
            return null;

        DBValueType dbValue = _enumMapping.get(myEnum);
        if (dbValue == null)
            throw new IllegalArgumentException(myEnum.toString());

        return dbValue;
    }
}
