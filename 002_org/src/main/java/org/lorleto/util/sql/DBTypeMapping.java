/*
 * Holds a database type name, an optional array type name and the Java class they map to, plus a
 * map of names to classes that is filled in later.
 */
package org.lorleto.util.sql;

import java.util.Map;

import org.lorleto.log.Log;

public class DBTypeMapping<T> {

   public static final String MODULE = DBTypeMapping.class.getName();
   public static final Log log = Log.getLog(MODULE);

   /**
    * Leaves the array type name null.
    */
   DBTypeMapping(String typeName, Class<T> type) {
      this(typeName, null, type);
   }

   DBTypeMapping(String typeName, String arrayTypeName, Class<T> type) {
      _typeName = typeName;
      _arrayTypeName = arrayTypeName;
      _type = type;
   }

   public String getTypeName() {
      return _typeName;
   }

   public String getArrayTypeName() {
      return _arrayTypeName;
   }

   public Class<T> getType() {
      return _type;
   }

   public Map<String,Class<?>> getMapping() {
      return _mapping;
   }

   /**
    * Package-private, so only code in this package fills the mapping; until then getMapping
    * returns null.
    */
   void setMapping(Map<String,Class<?>> mapping) {
      _mapping = mapping;
   }

   private final String _typeName;
   private final String _arrayTypeName;
   private final Class<T> _type;
   private Map<String,Class<?>> _mapping;
}
