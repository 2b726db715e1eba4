/*
 * Maps the SQL object type NUMBER_PAIR_T to a pair of longs, a key and a value, read and written
 * in that fixed order.
 */
package org.lorleto.util.sql;

import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

public class LongNumberPairDBO extends DBO {

   public static final String SQL_TYPE_NAME = "NUMBER_PAIR_T";
   public static final String SQL_ARRAY_TYPE_NAME = "NUMBER_PAIR_ARRAY_T";

   /**
    * Leaves both fields at 0 until readSQL fills them.
    */
   public LongNumberPairDBO() {
   }

   public LongNumberPairDBO(long numKey, long numValue) {
      _numKey = numKey;
      _numValue = numValue;
   }

   public long getNumKey() {
      return _numKey;
   }

   public long getNumValue() {
      return _numValue;
   }

   @Override
   public String getSQLTypeName() throws SQLException {
      return SQL_TYPE_NAME;
   }

   @Override
   public void readSQL(SQLInput stream, String type) throws SQLException {
      super.readSQL(stream, type);
      // The read order must match the attribute order of the SQL type, and it mirrors writeSQL
      // below.
      _numKey = stream.readLong();
      _numValue = stream.readLong();
   }

   @Override
   public void writeSQL(SQLOutput stream) throws SQLException {
      stream.writeLong(_numKey);
      stream.writeLong(_numValue);
   }

   private long _numKey;
   private long _numValue;
}
