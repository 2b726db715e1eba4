/*
 * Registry linking SQL type names to Java classes, and each class to its DBTypeMapping, held in
 * two HashMaps guarded by the instance monitor. registerTypeMapping(Class) reads the SQL_TYPE_NAME
 * and optional SQL_ARRAY_TYPE_NAME static fields of a DBO subclass and registers it. It then
 * recursively registers each DBO-typed field found along its class chain. Every DBTypeMapping
 * receives the same read-only view of the name-to-class map, so each one also sees registrations
 * made later.
 */
package org.lorleto.util.sql;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;

public class DBMappings {

    public static final String MODULE = DBMappings.class.getName();
    public static final Log log = Log.getLog(MODULE);

    private final Map<String, Class<?>> _mappings = new HashMap<String, Class<?>>();
    /**
     * This is a live read-only view backed by _mappings, so it reflects every later put.
     */
    private final Map<String, Class<?>> _unmodifiableMapping = Collections.unmodifiableMap(_mappings);
    private final Map<Class, DBTypeMapping> _dbTypeMappings = new HashMap<Class, DBTypeMapping>();

    /**
     * Returns null for a name that was never registered.
     */
    public synchronized <T>DBTypeMapping<T> getMapping(String typeName) {
        Class<?> mappingType = _mappings.get(typeName);
        if (mappingType == null)
            return null;
        return _dbTypeMappings.get(mappingType);
    }

    public synchronized <T>DBTypeMapping<T> getMapping(Class<T> mappingType) {
        return _dbTypeMappings.get(mappingType);
    }

    public synchronized <T extends DBO> DBTypeMapping<T> registerTypeMapping(Class<T> type) {

        // Returning early for a class that is already registered also ends the field recursion. It
        // stops when two DBO classes hold fields of each other's type, or when a class holds a
        // field of its own type.
        if (_dbTypeMappings.containsKey(type))
            return _dbTypeMappings.get(type);

        if (!Utils.isSubClassOrInterfaceOf(type, DBO.class)) {
            throw new IllegalArgumentException("this api requires a dbo");
        }

        // getDeclaredField looks only at the class itself, so a SQL_TYPE_NAME declared on a
        // superclass is not found, and the type is rejected.
        String typeName = getStaticFieldValue(type, "SQL_TYPE_NAME");
        if (typeName == null) {
            throw new IllegalArgumentException(type+" does not have an accessible SQL_TYPE_NAME field");
        }
        
        // Null when the field is absent, which gives a mapping without an array type name.
        String arrayTypeName = getStaticFieldValue(type, "SQL_ARRAY_TYPE_NAME");

        if (log.isDebugEnabled())
            log.debug("type="+type+";typeName="+typeName+";arrayTypeName="+arrayTypeName);

        // The mapping is stored before the field loop runs, which is what lets the recursion stop
        // at classes already seen.
        DBTypeMapping<T> dbTypeMapping = registerTypeMapping(typeName, arrayTypeName, type);

        // also register every DBO-typed field declared along the class hierarchy
        Class c = type;
        // Since type passed the DBO check, its superclass chain leads to DBO. DBO's own fields are
        // not scanned.
        while(!(c.equals(DBO.class))) {
            Field fields[] = c.getDeclaredFields();
            for (Field f : fields) {
                 if (Utils.isSubClassOrInterfaceOf(f.getType(), DBO.class)) {
                    // This nested call re-enters the same monitor, which Java allows for
                    // synchronized methods on the same thread.
                    registerTypeMapping((Class<DBO>)f.getType());
                 }
            }
            c = c.getSuperclass();
        }

        return dbTypeMapping;
    }

    public <T>DBTypeMapping<T> registerTypeMapping(String typeName, Class<T> type) {
        return registerTypeMapping(typeName, null, type);
    }
    
    public synchronized <T>DBTypeMapping<T> registerTypeMapping(String typeName, String arrayTypeName, Class<T> type) {
        // Registering the same name with the same class again returns the existing mapping, but
        // only if the array type name also matches; for example, ("T", null, X) followed by ("T",
        // "T_ARR", X) throws.
        Class<?> alreadyRegisteredType = _mappings.get(typeName);
        if (alreadyRegisteredType != null) {
            if (!type.equals(alreadyRegisteredType)) {
                throw new IllegalArgumentException("cannot register "+typeName+" with 2 different types ");
            } else {
                DBTypeMapping dbTypeMapping = _dbTypeMappings.get(type);
                if (!Utils.isEqual(arrayTypeName, dbTypeMapping.getArrayTypeName())) {
                    throw new IllegalArgumentException("mismatch array type name "+arrayTypeName);
                }
                return dbTypeMapping;
            }
        }

        DBTypeMapping<T> dbTypeMapping = new DBTypeMapping<T>(typeName, arrayTypeName, type);
        dbTypeMapping.setMapping(_unmodifiableMapping);

        _mappings.put(typeName, type);
        _dbTypeMappings.put(type, dbTypeMapping);

        return dbTypeMapping;
    }

    /**
     * Returns null when the class itself declares no such field or reflection denies access, as
     * with a private field. For SQL_TYPE_NAME, that null makes registerTypeMapping(Class) reject
     * the type.
     */
    private static String getStaticFieldValue(Class type, String fieldName) {
        try {
            Field field = type.getDeclaredField(fieldName);
            return (String)field.get(null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return null;

    }

}
