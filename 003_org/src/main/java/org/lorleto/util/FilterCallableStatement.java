/*
 * Implements CallableStatement by forwarding each method declared here to another
 * CallableStatement held in a final field, adding no behaviour of its own. A subclass can then
 * override only the methods it needs to observe or change. All constructors chain down to the
 * three-argument constructor. That constructor hands the Statement and PreparedStatement roles to
 * FilterPreparedStatement and keeps the callable role in this class. Each delegating method passes
 * its arguments through unchanged, returns the delegate's result as is and lets any SQLException
 * propagate. Getters, wasNull and registerOutParameter all reach the same delegate, so the
 * driver's call-order rules for output parameters still hold through the wrapper.
 */
package org.lorleto.util;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Covers the output-parameter getters by index and by name, output-parameter registration, and the
 * setters that address parameters by name.
 */
public class FilterCallableStatement extends FilterPreparedStatement implements CallableStatement {
    /**
     * The delegate for every forwarding method below. It is assigned once in the three-argument
     * constructor and never checked for null, so a null delegate surfaces as a
     * NullPointerException on the first forwarded call.
     */
    private final CallableStatement _cStmt;

    /**
     * Public way to wrap a plain callable statement: the same object fills the Statement,
     * PreparedStatement and CallableStatement roles.
     */
    public FilterCallableStatement(CallableStatement callableStatement) {
        this(callableStatement, callableStatement);
    }

    /**
     * Lets a subclass supply a separate object for the PreparedStatement role. That object is
     * reused for the Statement role, while the callable role goes to the second argument.
     */
    protected FilterCallableStatement(PreparedStatement preparedStatement, CallableStatement callableStatement) {
        this(preparedStatement, preparedStatement, callableStatement);
    }

    /**
     * The only place _cStmt is assigned. The superclass constructor runs before this assignment,
     * so anything it triggers cannot yet reach _cStmt.
     */
    protected FilterCallableStatement(Statement statement, PreparedStatement preparedStatement, CallableStatement callableStatement) {
        super(statement, preparedStatement);
        _cStmt = callableStatement;
    }

    /**
     * Calls made on the returned object bypass this wrapper and any subclass overrides.
     */
    public CallableStatement getFilteredCallableStatement() {
        return _cStmt;
    }

    public Array getArray(int parameterIndex) throws SQLException {
        return _cStmt.getArray(parameterIndex);
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return _cStmt.getBigDecimal(parameterIndex);
    }

    /**
     * The scale variant is the deprecated JDBC form. It is forwarded unchanged, and the rounding
     * is left entirely to the driver.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        return _cStmt.getBigDecimal(parameterIndex, scale);
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        return _cStmt.getBlob(parameterIndex);
    }

    /**
     * Primitive getters like this return the driver's default (false, 0 or 0.0) for SQL NULL.
     * Callers must check wasNull afterwards to tell a NULL from a real zero.
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        return _cStmt.getBoolean(parameterIndex);
    }

    public byte getByte(int parameterIndex) throws SQLException {
        return _cStmt.getByte(parameterIndex);
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        return _cStmt.getBytes(parameterIndex);
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        return _cStmt.getClob(parameterIndex);
    }

    public Date getDate(int parameterIndex) throws SQLException {
        return _cStmt.getDate(parameterIndex);
    }

    /**
     * The Calendar goes to the driver untouched, and the driver uses it to interpret the stored
     * value's time zone. This class does no conversion of its own.
     */
    public Date getDate(int parameterIndex, Calendar calendar) throws SQLException {
        return _cStmt.getDate(parameterIndex, calendar);
    }

    public double getDouble(int parameterIndex) throws SQLException {
        return _cStmt.getDouble(parameterIndex);
    }

    public float getFloat(int parameterIndex) throws SQLException {
        return _cStmt.getFloat(parameterIndex);
    }

    public int getInt(int parameterIndex) throws SQLException {
        return _cStmt.getInt(parameterIndex);
    }

    public long getLong(int parameterIndex) throws SQLException {
        return _cStmt.getLong(parameterIndex);
    }

    public Object getObject(int parameterIndex) throws SQLException {
        return _cStmt.getObject(parameterIndex);
    }

    /**
     * The raw Map is the caller's mapping of SQL user-defined type names to Java classes. It is
     * forwarded without copying or checking.
     */
    public Object getObject(int parameterIndex, Map map) throws SQLException {
        return _cStmt.getObject(parameterIndex, map);
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        return _cStmt.getRef(parameterIndex);
    }

    public short getShort(int parameterIndex) throws SQLException {
        return _cStmt.getShort(parameterIndex);
    }

    public String getString(int parameterIndex) throws SQLException {
        return _cStmt.getString(parameterIndex);
    }

    public Time getTime(int parameterIndex) throws SQLException {
        return _cStmt.getTime(parameterIndex);
    }

    public Time getTime(int parameterIndex, Calendar calendar) throws SQLException {
        return _cStmt.getTime(parameterIndex, calendar);
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return _cStmt.getTimestamp(parameterIndex);
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar calendar) throws SQLException {
        return _cStmt.getTimestamp(parameterIndex, calendar);
    }

    /**
     * Output parameters must be registered before the statement executes. Registration and the
     * later getters both reach _cStmt, so the driver sees them in the order the caller makes them.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        _cStmt.registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * The typeName form is for user-defined and REF outputs, where the type code alone does not
     * name the type.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        _cStmt.registerOutParameter(parameterIndex, sqlType, typeName);
    }

    /**
     * The scale form applies to DECIMAL and NUMERIC outputs and gives the digits after the decimal
     * point, e.g. scale 2 for 12.34.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        _cStmt.registerOutParameter(parameterIndex, sqlType, scale);
    }

    /**
     * Reports on the last getter called on _cStmt. Every getter here forwards to that same object
     * with no extra call, so the answer matches the getter the caller just used. A subclass
     * override that made extra reads on _cStmt would change the result.
     */
    public boolean wasNull() throws SQLException {
        return _cStmt.wasNull();
    }

    /**
     * The by-name getters from here mirror the by-index ones above. Whether the driver supports
     * names, and whether names and indexes may be mixed on one statement, is up to the driver.
     */
    public Array getArray(String parameterName) throws SQLException {
        return _cStmt.getArray(parameterName);
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return _cStmt.getBigDecimal(parameterName);
    }

    public Blob getBlob(String parameterName) throws SQLException {
        return _cStmt.getBlob(parameterName);
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        return _cStmt.getBoolean(parameterName);
    }

    public byte getByte(String parameterName) throws SQLException {
        return _cStmt.getByte(parameterName);
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        return _cStmt.getBytes(parameterName);
    }

    public Clob getClob(String parameterName) throws SQLException {
        return _cStmt.getClob(parameterName);
    }

    public Date getDate(String parameterName) throws SQLException {
        return _cStmt.getDate(parameterName);
    }

    public Date getDate(String parameterName, Calendar calendar) throws SQLException {
        return _cStmt.getDate(parameterName, calendar);
    }

    public double getDouble(String parameterName) throws SQLException {
        return _cStmt.getDouble(parameterName);
    }

    public float getFloat(String parameterName) throws SQLException {
        return _cStmt.getFloat(parameterName);
    }

    public int getInt(String parameterName) throws SQLException {
        return _cStmt.getInt(parameterName);
    }

    public long getLong(String parameterName) throws SQLException {
        return _cStmt.getLong(parameterName);
    }

    public Object getObject(String parameterName) throws SQLException {
        return _cStmt.getObject(parameterName);
    }

    /**
     * Name-based form of the type-map getter; the Map is forwarded as given.
     */
    public Object getObject(String parameterName, Map map) throws SQLException {
        return _cStmt.getObject(parameterName, map);
    }

    public Ref getRef(String parameterName) throws SQLException {
        return _cStmt.getRef(parameterName);
    }

    public short getShort(String parameterName) throws SQLException {
        return _cStmt.getShort(parameterName);
    }

    public String getString(String parameterName) throws SQLException {
        return _cStmt.getString(parameterName);
    }

    public Time getTime(String parameterName) throws SQLException {
        return _cStmt.getTime(parameterName);
    }

    public Time getTime(String parameterName, Calendar calendar) throws SQLException {
        return _cStmt.getTime(parameterName, calendar);
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return _cStmt.getTimestamp(parameterName);
    }

    public Timestamp getTimestamp(String parameterName, Calendar calendar) throws SQLException {
        return _cStmt.getTimestamp(parameterName, calendar);
    }

    /**
     * A value the driver cannot turn into a java.net.URL raises SQLException from the driver, not
     * from this class.
     */
    public URL getURL(int parameterIndex) throws SQLException {
        return _cStmt.getURL(parameterIndex);
    }

    public URL getURL(String parameterName) throws SQLException {
        return _cStmt.getURL(parameterName);
    }

    /**
     * Name-based registration follows the same rule as the index-based overloads: register before
     * execution.
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        _cStmt.registerOutParameter(parameterName, sqlType);
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        _cStmt.registerOutParameter(parameterName, sqlType, scale);
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        _cStmt.registerOutParameter(parameterName, sqlType, typeName);
    }

    /**
     * These int-length setters take the number of bytes or characters to read. The long-length
     * overloads further down are separate methods, and the compiler picks between them by the
     * argument's static type, e.g. 10L selects the long version.
     */
    public void setAsciiStream(String parameterName, InputStream inputStream, int length) throws SQLException {
        _cStmt.setAsciiStream(parameterName, inputStream, length);
    }

    public void setBigDecimal(String parameterName, BigDecimal bigDecimal) throws SQLException {
        _cStmt.setBigDecimal(parameterName, bigDecimal);
    }

    public void setBinaryStream(String parameterName, InputStream inputStream, int length) throws SQLException {
        _cStmt.setBinaryStream(parameterName, inputStream, length);
    }

    public void setBoolean(String parameterName, boolean value) throws SQLException {
        _cStmt.setBoolean(parameterName, value);
    }

    public void setByte(String parameterName, byte value) throws SQLException {
        _cStmt.setByte(parameterName, value);
    }

    public void setBytes(String parameterName, byte[] values) throws SQLException {
        _cStmt.setBytes(parameterName, values);
    }

    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        _cStmt.setCharacterStream(parameterName, reader, length);
    }

    public void setDate(String parameterName, Date date) throws SQLException {
        _cStmt.setDate(parameterName, date);
    }

    public void setDate(String parameterName, Date date, Calendar calendar) throws SQLException {
        _cStmt.setDate(parameterName, date, calendar);
    }

    public void setDouble(String parameterName, double value) throws SQLException {
        _cStmt.setDouble(parameterName, value);
    }

    public void setFloat(String parameterName, float value) throws SQLException {
        _cStmt.setFloat(parameterName, value);
    }

    public void setInt(String parameterName, int value) throws SQLException {
        _cStmt.setInt(parameterName, value);
    }

    public void setLong(String parameterName, long value) throws SQLException {
        _cStmt.setLong(parameterName, value);
    }

    /**
     * The sqlType tells the driver which SQL type the NULL has, since a null Java value carries no
     * type.
     */
    public void setNull(String parameterName, int sqlType) throws SQLException {
        _cStmt.setNull(parameterName, sqlType);
    }

    /**
     * The typeName is needed for user-defined or REF parameters, where the type code alone is not
     * enough.
     */
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        _cStmt.setNull(parameterName, sqlType, typeName);
    }

    public void setObject(String parameterName, Object value) throws SQLException {
        _cStmt.setObject(parameterName, value);
    }

    public void setObject(String parameterName, Object value, int targetSqlType) throws SQLException {
        _cStmt.setObject(parameterName, value, targetSqlType);
    }

    /**
     * The scaleOrLength value is the digits after the decimal point for DECIMAL and NUMERIC
     * targets, or the data length for stream and reader values. The driver, not this class,
     * applies it.
     */
    public void setObject(String parameterName, Object value, int targetSqlType, int scaleOrLength) throws SQLException {
        _cStmt.setObject(parameterName, value, targetSqlType, scaleOrLength);
    }

    public void setShort(String parameterName, short value) throws SQLException {
        _cStmt.setShort(parameterName, value);
    }

    public void setString(String parameterName, String value) throws SQLException {
        _cStmt.setString(parameterName, value);
    }

    public void setTime(String parameterName, Time time) throws SQLException {
        _cStmt.setTime(parameterName, time);
    }

    public void setTime(String parameterName, Time time, Calendar calendar) throws SQLException {
        _cStmt.setTime(parameterName, time, calendar);
    }

    public void setTimestamp(String parameterName, Timestamp timestamp) throws SQLException {
        _cStmt.setTimestamp(parameterName, timestamp);
    }

    public void setTimestamp(String parameterName, Timestamp timestamp, Calendar calendar) throws SQLException {
        _cStmt.setTimestamp(parameterName, timestamp, calendar);
    }

    public void setURL(String parameterName, URL url) throws SQLException {
        _cStmt.setURL(parameterName, url);
    }


    /**
     * From here on come the RowId, national-character, NClob, SQLXML and character-stream methods,
     * plus the stream setters without a length; each is the same one-line forward.
     */
    public RowId getRowId(int parameterIndex) throws SQLException
    {
        return _cStmt.getRowId(parameterIndex);
    }

    public RowId getRowId(String parameterName) throws SQLException
    {
        return _cStmt.getRowId(parameterName);
    }

    public void setRowId(String parameterName, RowId rowId) throws SQLException
    {
        _cStmt.setRowId(parameterName, rowId);
    }

    /**
     * N-prefixed setters send national character data, which the driver converts to the national
     * character set.
     */
    public void setNString(String parameterName, String value)
            throws SQLException
    {
        _cStmt.setNString(parameterName, value);
    }

    public void setNCharacterStream(String parameterName, Reader reader, long length)
            throws SQLException
    {
        _cStmt.setNCharacterStream(parameterName, reader, length);
    }

    public void setNClob(String parameterName, NClob value)
            throws SQLException
    {
        _cStmt.setNClob(parameterName, value);
    }

    public void setClob(String parameterName, Reader reader, long length)
            throws SQLException
    {
        _cStmt.setClob(parameterName, reader, length);
    }

    public void setBlob(String parameterName, InputStream inputStream, long length)
            throws SQLException
    {
        _cStmt.setBlob(parameterName, inputStream, length);
    }

    public void setNClob(String parameterName, Reader reader, long length)
            throws SQLException
    {
        _cStmt.setNClob(parameterName, reader, length);
    }

    public NClob getNClob(int i)
            throws SQLException
    {
        return _cStmt.getNClob(i);
    }

    public NClob getNClob(String parameterName)
            throws SQLException
    {
        return _cStmt.getNClob(parameterName);
    }

    public void setSQLXML(String parameterName, SQLXML xmlObject)
            throws SQLException
    {
        _cStmt.setSQLXML(parameterName, xmlObject);
    }

    /**
     * Returns the driver's own SQLXML object, not a wrapper, so reading or freeing it works
     * directly on the driver object.
     */
    public SQLXML getSQLXML(int parameterIndex)
            throws SQLException
    {
        return _cStmt.getSQLXML(parameterIndex);
    }

    public SQLXML getSQLXML(String parameterName)
            throws SQLException
    {
        return _cStmt.getSQLXML(parameterName);
    }

    public String getNString(int parameterIndex)
            throws SQLException
    {
        return _cStmt.getNString(parameterIndex);
    }

    public String getNString(String parameterName)
            throws SQLException
    {
        return _cStmt.getNString(parameterName);
    }

    /**
     * Readers from these getters are the driver's objects and are not wrapped, so reading them
     * goes straight to the driver.
     */
    public Reader getNCharacterStream(int parameterIndex)
            throws SQLException
    {
        return _cStmt.getNCharacterStream(parameterIndex);
    }

    public Reader getNCharacterStream(String parameterName)
            throws SQLException
    {
        return _cStmt.getNCharacterStream(parameterName);
    }

    public Reader getCharacterStream(int parameterIndex)
            throws SQLException
    {
        return _cStmt.getCharacterStream(parameterIndex);
    }

    public Reader getCharacterStream(String parameterName)
            throws SQLException
    {
        return _cStmt.getCharacterStream(parameterName);
    }

    public void setBlob(String parameterName, Blob blob)
            throws SQLException
    {
        _cStmt.setBlob(parameterName, blob);
    }

    public void setClob(String parameterName, Clob clob)
            throws SQLException
    {
        _cStmt.setClob(parameterName, clob);
    }

    /**
     * Long-length versions of the stream setters, with the same meaning as the int versions above.
     * They allow lengths beyond Integer.MAX_VALUE, such as a 3,000,000,000-byte stream.
     */
    public void setAsciiStream(String parameterName, InputStream inputStream, long length)
            throws SQLException
    {
        _cStmt.setAsciiStream(parameterName, inputStream, length);
    }

    public void setBinaryStream(String parameterName, InputStream inputStream, long length)
            throws SQLException
    {
        _cStmt.setBinaryStream(parameterName, inputStream, length);
    }

    public void setCharacterStream(String parameterName, Reader reader, long length)
            throws SQLException
    {
        _cStmt.setCharacterStream(parameterName, reader, length);
    }

    /**
     * Without a length, the driver reads the stream until it ends.
     */
    public void setAsciiStream(String parameterName, InputStream inputStream)
            throws SQLException
    {
        _cStmt.setAsciiStream(parameterName, inputStream);
    }

    public void setBinaryStream(String parameterName, InputStream inputStream)
            throws SQLException
    {
        _cStmt.setBinaryStream(parameterName, inputStream);
    }

    public void setCharacterStream(String parameterName, Reader reader)
            throws SQLException
    {
        _cStmt.setCharacterStream(parameterName, reader);
    }

    public void setNCharacterStream(String parameterName, Reader reader)
            throws SQLException
    {
        _cStmt.setNCharacterStream(parameterName, reader);
    }

    public void setClob(String parameterName, Reader reader)
            throws SQLException
    {
        _cStmt.setClob(parameterName, reader);
    }

    public void setBlob(String parameterName, InputStream inputStream)
            throws SQLException
    {
        _cStmt.setBlob(parameterName, inputStream);
    }

    public void setNClob(String parameterName, Reader reader)
            throws SQLException
    {
        _cStmt.setNClob(parameterName, reader);
    }

    /**
     * The driver converts the output value to the requested class and returns it already typed as
     * T, or throws SQLException if it cannot convert.
     */
    public <T> T getObject(int parameterIndex, Class<T> type)
            throws SQLException
    {
        return _cStmt.getObject(parameterIndex, type);
    }

    /**
     * The Map and Class overloads of getObject differ only in the second parameter's type. Passing
     * a bare null there is therefore ambiguous at compile time, and the caller must cast it.
     */
    public <T> T getObject(String parameterName, Class<T> type)
            throws SQLException
    {
        return _cStmt.getObject(parameterName, type);
    }

}
