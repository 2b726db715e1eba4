/*
 * Holds two ints, a key and a value, for transfer as the SQL structured type named in
 * SQL_TYPE_NAME; SQL_ARRAY_TYPE_NAME gives the matching array type. readSQL and writeSQL handle
 * the key first and the value second, so this order must match the attribute order of the database
 * type.
 */
package org.lorleto.util.sql;

import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

public class NumberPairDBO extends DBO
{
    public static final String SQL_TYPE_NAME = "NUMBER_PAIR_T"; // This type should exist in the database
    public static final String SQL_ARRAY_TYPE_NAME = "NUMBER_PAIR_ARRAY_T"; // This type should exist in the database

    private int _numKey;
    private int _numValue;

    /**
     * Leaves both numbers at 0 until readSQL fills them.
     */
    public NumberPairDBO()
    {

    }

    public NumberPairDBO(int numKey, int numValue)
    {
        _numKey = numKey;
        _numValue = numValue;
    }

    public int getNumKey()
    {
        return _numKey;
    }

    public int getNumValue()
    {
        return _numValue;
    }

    public String getSQLTypeName() throws SQLException
    {
        return SQL_TYPE_NAME;
    }

    /**
     * Runs the parent's read first, then reads the key and value in that order. Changing the order
     * would swap the two fields.
     */
    public void readSQL(SQLInput stream, String type) throws SQLException
    {
        super.readSQL(stream, type);
        this._numKey = stream.readInt();
        this._numValue = stream.readInt();
    }

    /**
     * Writes the key and then the value, the same order readSQL reads them.
     */
    public void writeSQL(SQLOutput stream) throws SQLException
    {
        stream.writeInt(this._numKey);
        stream.writeInt(this._numValue);
    }
}
