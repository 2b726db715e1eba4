/*
 * Maps a two-string database structured type to Java for JDBC. The driver fills it through readSQL
 * and serializes it through writeSQL, and getSQLTypeName reports the type name the driver uses for
 * the mapping.
 */
package org.lorleto.util.sql;

import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

/**
 * This is the java entity for the pl/sql type string_pair
 */
public class StringPairDBO extends DBO
{
  public static final String SQL_TYPE_NAME = "STRING_PAIR_T";
  public static final String SQL_ARRAY_TYPE_NAME = "STRING_PAIR_ARRAY_T";

  private String _stringKey;
  private String _stringValue;


  public StringPairDBO()
  {
  }

  public StringPairDBO(String stringKey, String stringValue)
  {
    _stringKey = stringKey;
    _stringValue = stringValue;
  }

  public String getStringKey()
  {
    return _stringKey;
  }

  public String getStringValue()
  {
    return _stringValue;
  }

  public String getSQLTypeName()
    throws SQLException
  {
    return SQL_TYPE_NAME;
  }

  /**
   * The parent's read runs first, then the key is read before the value. SQLData attributes are
   * consumed in the structured type's order, so swapping these two reads would mix up key and
   * value.
   */
  public void readSQL(SQLInput stream, String type)
    throws SQLException
  {
    super.readSQL(stream, type);
    _stringKey = stream.readString();
    _stringValue = stream.readString();
  }

  public void writeSQL(SQLOutput stream)
    throws SQLException
  {
    stream.writeString(_stringKey);
    stream.writeString(_stringValue);
  }
}
