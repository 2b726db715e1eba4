/*
 * Base plugin that maps Java values to and from database columns and SQL object streams, and adds
 * a ping and transaction-manager wiring on top of DBSequencePlugin. Booleans are stored as the
 * strings "Y" and "N", enums through EnumCodec.DB, MonthYear as an integer, and locales as
 * strings. Nullable numbers are read with a primitive read followed by wasNull(). The setters bind
 * SQL NULL for a null value, and the getters that return objects give null back. Subclasses supply
 * the ping query; the managers are set through initTxMgr or initDBExecMgr and read back by the
 * overridden getters.
 */
package org.lorleto.util.sql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.sql.Types;
import java.util.Date;
import java.util.Locale;

import org.lorleto.util.Config;
import org.lorleto.util.InitializableObject;
import org.lorleto.util.MonthYear;
import org.lorleto.util.Utils;
import org.lorleto.util.enums.EnumCodec;
import org.lorleto.util.tx.DBExecContext;
import org.lorleto.util.tx.DBExecManager;
import org.lorleto.util.tx.ITransactionManager;
import org.lorleto.util.tx.TransactionException;
import org.lorleto.util.tx.VoidDBExecCallback;

abstract public class AbstractDBInterfacePlugin extends DBSequencePlugin
  implements DBInterfacePlugin
{
   /**
    * getTxMgr and getDBExecMgr read from these holders, which are filled by initTxMgr and
    * initDBExecMgr.
    */
   private final InitializableObject<ITransactionManager> _txMgrHolder
     = new InitializableObject<ITransactionManager>();

   private final InitializableObject<DBExecManager> _dbExecMgrHolder
     = new InitializableObject<DBExecManager>();

   @Override
   public void init(Config config) throws Exception
   {
      super.init(config);
   }

   public <T extends Enum<T>> T getEnum(ResultSet rs, int idx, Class<T> enumClass) throws SQLException
   {
     // The raw column string goes to the DB codec, so the stored text must be in the form that
     // EnumCodec.DB.encode writes in setEnum.
     return EnumCodec.DB.decode(enumClass, rs.getString(idx));
   }
            
   public boolean getBoolean(ResultSet rs, int idx) throws SQLException
   {
      // A NULL column reads as false here; use getBooleanObject to tell NULL apart from false.
      return getBoolean(rs.getString(idx));
   }

   public Boolean getBooleanObject(ResultSet rs, int idx) throws SQLException
   {
     return getBooleanObject(rs.getString(idx));
   }

   /**
    * Keeps NULL as null, then applies the same "Y" test as getBoolean.
    */
   private Boolean getBooleanObject(String booleanResult)
     {
       if (booleanResult == null)
       {
         return null;
       }
       return getBoolean(booleanResult);
     }

   public boolean getBoolean(CallableStatement stmt, int idx) throws SQLException
   {
      return getBoolean(stmt.getString(idx));
   }

   public boolean getBoolean(SQLInput stream) throws SQLException
   {
     return getBoolean(stream.readString());
   }

   public Boolean getBooleanObject(SQLInput stream) throws SQLException
   {
     String booleanResult = stream.readString();
     if (booleanResult == null)
     {
       return null;
     }
     return getBoolean(booleanResult);
   }

   public int getInteger(SQLInput stream) throws SQLException
   {
     // readInt yields 0 for SQL NULL, so wasNull() is what separates a stored zero from a missing
     // value; this primitive form rejects NULL with an SQLException.
     int result = stream.readInt();
     if (stream.wasNull())
     {
       throw new SQLException ("cannot read integer value");
     }
     else
     {
       return result;
     }
   }

   public Integer getIntegerObject(SQLInput stream) throws SQLException
   {
     // Same read as getInteger, but SQL NULL becomes null instead of an exception.
     int result = stream.readInt();
     if (stream.wasNull())
     {
       return null;
     }
     else
     {
       return result;
     }
   }

   /**
    * Takes a String representation of a boolean.
    * @param s The String value from the database.
    * @return True if s is the string "Y"
    *         False otherwise
    */
   private boolean getBoolean(String s)
   {
      if(s == null)
      {
         return false;
         // XXX: should possibly throw something
      }
      // The comparison is exact and case-sensitive, so "y", "N", "" or any other text gives false.
      return s.equals("Y");
   }

   public void setBoolean(PreparedStatement stmt, int idx, boolean value) throws SQLException
   {
      stmt.setString(idx, getBooleanString(value));
   }

   public void setBooleanObject(PreparedStatement stmt, int idx, Boolean value) throws SQLException
   {
     if (value == null)
     {
       // Typed as CHAR to match the "Y" and "N" strings bound for non-null values.
       stmt.setNull(idx, Types.CHAR);
     }
     else
     {
       setBoolean(stmt, idx, value);
     }
   }

  public <T extends Enum<T>> void setEnum(PreparedStatement stmt, int idx, T myEnum) throws SQLException
  {
    stmt.setString(idx, EnumCodec.DB.encode(myEnum));
  }

   public void setBoolean(SQLOutput stream, boolean value) throws SQLException
   {
     stream.writeString(getBooleanString(value));
   }

   public void setBooleanObject(SQLOutput stream, Boolean value) throws SQLException
   {
     if (value == null)
     {
       stream.writeString(null);
     }
     else
     {
       stream.writeString(getBooleanString(value));
     }
   }

   /**
    * Takes a boolean value and returns a string representation.
    * @param value The boolean value to be converted
    * @return "Y" is value is true
    *         "N" if value is false
    */
   private String getBooleanString(boolean value)
   {
     return value ? "Y" : "N";
   }

   public void setInteger(SQLOutput stream, int value) throws SQLException
   {
     stream.writeInt(value);
   }

   public void setIntegerObject(SQLOutput stream, Integer value) throws SQLException
   {
     if (value == null)
     {
       // Null goes through writeObject because writeInt takes only a primitive.
       stream.writeObject(null);
     }
     else
     {
       stream.writeInt(value);
     }
   }

   /**
    * Takes a boxed Integer so that null can be bound as SQL NULL of type INTEGER.
    */
   public void setInteger(PreparedStatement stmt, int idx, Integer value) throws SQLException
   {
      if(value == null)
      {
         stmt.setNull(idx, Types.INTEGER);
      }
      else
      {
         stmt.setInt(idx, value.intValue());
      }
   }
    
   // the getInteger() method in DBInterface returns an primitive int.  We now
   // have the need for being able to extract the integer from a recordset
   // into an Integer object: thus we're creating a new method signature.
   //
   // Note that this works fine if the database column is a signed type and
   // there is a NULL stored in it.
   public Integer getInteger(ResultSet rs, int idx) throws SQLException 
   {
      // For a NULL column, getInt returns 0 and wasNull returns true, so the result is null rather
      // than 0.
      int value = rs.getInt(idx);
      if(rs.wasNull())
      {
         return null;
      }
      else
      {
         return Integer.valueOf(value);
      }
   }

   public void setLong(PreparedStatement stmt, int idx, Long value) throws SQLException 
   {
      if(value == null)
      {
         stmt.setNull(idx, Types.BIGINT);
      }
      else
      {
         stmt.setLong(idx, value.longValue());
      }
   }

   public Long getLong(ResultSet rs, int idx) throws SQLException
   {
      long value = rs.getLong(idx);
      if (rs.wasNull())
      {
         return null;
      }
      else
      {
         return Long.valueOf(value);
      }
   }

   public void setTimestamp(PreparedStatement stmt, int idx, Date value) throws SQLException
   {
      if(value == null)
      {
         stmt.setNull(idx, Types.TIMESTAMP);
      }
      else
      {
         java.sql.Timestamp ts = null;
         // An incoming Timestamp is bound as is and keeps its nanoseconds; any other Date is
         // rebuilt from its millisecond value.
         if (value instanceof java.sql.Timestamp)
         {
           ts = (java.sql.Timestamp) value;
         }
         else
         {
           ts = new java.sql.Timestamp(value.getTime());
         }
         stmt.setTimestamp(idx, ts);
      }
   }

   public void setDate(PreparedStatement stmt, int idx, Date value) throws SQLException
   {
      if(value == null)
      {
         stmt.setNull(idx, Types.DATE);
      }
      else
      {
         java.sql.Date sqlDate = null;
         // A java.sql.Date is bound as is; any other Date is converted through its millisecond
         // value.
         if (value instanceof java.sql.Date)
         {
           sqlDate = (java.sql.Date) value;
         }
         else
         {
           sqlDate = new java.sql.Date(value.getTime());
         }
         stmt.setDate(idx, sqlDate);
      }
   }

  public void setMonthYear(PreparedStatement stmt, int idx, MonthYear value) throws SQLException
  {
    if (value == null)
    {
      stmt.setNull(idx, Types.INTEGER);
    }
    else
    {
      // Stored as the integer from getAsNumber; getMonthYear and readMonthYear rebuild it with
      // MonthYear.createFromNumber.
      stmt.setInt(idx, value.getAsNumber());
    }
  }

   public Locale getLocale(ResultSet rs, int idx) throws SQLException
   {
      String s = rs.getString(idx);
      // The raw string, which may be null, goes to Utils.createLocale; setLocale is the
      // counterpart and writes locale.toString().
      return Utils.createLocale(s);
   }
    
   public void setLocale(PreparedStatement stmt, int idx, Locale locale) throws SQLException
   {
     if (locale == null)
     {
       stmt.setNull(idx, Types.INTEGER);
     }
     else
     {
       stmt.setString(idx, locale.toString());
     }
   }

  public Locale[] getLocaleArray(ResultSet rs, int idx) throws SQLException
  {
    String serializedLocales = rs.getString(idx);
    if (serializedLocales == null)
    {
      return null;
    }
    else
    {
      // NULL returns null before decoding; otherwise the string is in the form that
      // Utils.encodeLocaleArray writes in setLocaleArray.
      return Utils.decodeLocaleArray(serializedLocales);
    }
  }

  public void setLocaleArray(PreparedStatement stmt, int idx, Locale[] locales) throws SQLException
  {
    if (locales == null)
    {
      stmt.setNull(idx, Types.INTEGER);
    }
    else
    {
      String encodedLocales = Utils.encodeLocaleArray(locales);
      stmt.setString(idx, encodedLocales);
    }
  }

  public void setString(PreparedStatement stmt, int idx, String value, int truncateLength) throws SQLException
  {
    if (value == null)
    {
      stmt.setNull(idx, Types.VARCHAR);
    }
    else
    {
      // The length counts Java chars, not bytes. With truncateLength 4, "abcdef" is bound as
      // "abcd" and logged at debug level; a value of 4 chars or fewer is bound unchanged.
      if (value.length() > truncateLength)
      {
        if (log.isDebugEnabled())
        {
          log.debug("truncating value '" + value + "' to " + truncateLength + " characters");
        }
        value = value.substring(0, truncateLength);
      }
      stmt.setString(idx, value);
    }
  }

  public void setUTF8String(PreparedStatement stmt, int idx, String value, int truncateByteLength) throws SQLException
  {
    if (value == null)
    {
      stmt.setNull(idx, Types.VARCHAR);
    }
    else
    {
      // Unlike setString, the limit here is a byte count, passed with the "UTF-8" charset name to
      // Utils.fitToDBColumn.
      String fitted = Utils.fitToDBColumn(value, "UTF-8", truncateByteLength, null);
      stmt.setString(idx, fitted);
    }
  }

  public void setOrSetNull(PreparedStatement stmt, int idx, Object o, int type) throws SQLException
  {
    if (o != null)
    {
      // The same SQL type is used for the value and for the NULL case, so callers pass the
      // column's java.sql.Types constant.
      stmt.setObject(idx, o, type);
    }
    else
    {
      stmt.setNull(idx, type);
    }
  }

  public void setFetchSize(PreparedStatement stmt, Integer fetchSize) throws SQLException
  {
    // A maximum of -1 disables the upper cap in the overload below.
    setFetchSize(stmt, fetchSize, -1);
  }

  public void setFetchSize(PreparedStatement stmt, Integer fetchSize, int maxFetchSize) throws SQLException
  {
    // A null, zero or negative request leaves the statement untouched.
    if (fetchSize != null && fetchSize > 0)
    {
      if (maxFetchSize > 0 && fetchSize > maxFetchSize)
      {
        fetchSize = maxFetchSize;
      }

      int currentFetchSize = stmt.getFetchSize();
      // The size is only ever raised. For example, a request of 500 with a maximum of 200 becomes
      // 200, which is set if the statement currently has 10, but a statement already at 300 keeps
      // 300.
      if (fetchSize > currentFetchSize)
      {
        stmt.setFetchSize(fetchSize);
      }
    }
  }

  public MonthYear readMonthYear(SQLInput stream) throws SQLException
  {
    int my = stream.readInt();
    if (stream.wasNull())
    {
      return null;
    }
    return MonthYear.createFromNumber(my);
  }

  public void writeMonthYear(SQLOutput stream, MonthYear my) throws SQLException
  {
    if (my == null)
    {
      // Null is written through writeObject because writeInt needs a primitive, as in
      // setIntegerObject.
      stream.writeObject(null);
    }
    else
    {
      stream.writeInt(my.getAsNumber());
    }
  }

  public MonthYear getMonthYear(ResultSet rs, int idx) throws SQLException
  {
    int monthYearAsNumber = rs.getInt(idx);
    if (rs.wasNull()) return null;
    return MonthYear.createFromNumber(monthYearAsNumber);
  }

  public void pingDB() throws SQLException
  {
    // The query is taken from the subclass once, before the callback runs.
    final String pingSql = getPingQuery();
    try
    {
      getDBExecMgr().execute(new VoidDBExecCallback()
      {
        public void doExecute(DBExecContext dbExecContext) throws SQLException, TransactionException
        {
          Connection c = dbExecContext.getDBConnection();
          // The statement is prepared on the connection from the exec context and closed in
          // finally, whether or not executeQuery throws.
          PreparedStatement ps = c.prepareStatement(pingSql);
          try
          {
            ps.executeQuery();
          }
          finally
          {
            ps.close();
          }
        }
      });
    }
    catch (TransactionException te)
    {
      // Transaction failures are converted so that callers see only SQLException.
      throw te.toSQLException();
    }
  }

  protected abstract String getPingQuery();

  public void initTxMgr(ITransactionManager txMgr)
  {
    // The same manager also fills the DB exec holder, so it serves getDBExecMgr as well.
    _txMgrHolder.init(txMgr);
    _dbExecMgrHolder.init(txMgr);
  }

  @Override
  protected ITransactionManager getTxMgr()
  {
    return _txMgrHolder.get();
  }

  public void initDBExecMgr(DBExecManager dbExecMgr)
  {
    // Fills only the exec manager holder and leaves the transaction manager holder as it was.
    _dbExecMgrHolder.init(dbExecMgr);
  }

  @Override
  protected DBExecManager getDBExecMgr()
  {
    return _dbExecMgrHolder.get();
  }

  public Date currentDate()
  {
    // Wraps the value of this object's currentTimeMillis() in a new Date.
    return new Date(currentTimeMillis());
  }

  /**
   * Overrides the inherited destroy with a no-op.
   */
  @Override
  public void destroy()
  {

  }
}
