/*
 * Wraps a JDBC ResultSet and passes every ResultSet call unchanged to that one inner object,
 * returning its result and letting its SQLException propagate. Cursor position, row values,
 * pending updates, warnings and the closed state all live in the wrapped set; the wrapper keeps no
 * state of its own beyond the reference. Because the class and its methods are not final, a
 * subclass can override only the calls it wants to change, and every other call keeps the wrapped
 * set's behavior. JDBC's ordering rules, such as reading columns only while positioned on a row,
 * apply exactly as they do to the inner set.
 */
package org.lorleto.util;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class FilterResultSet implements ResultSet
{
	/**
	 * The only field, fixed at construction, so a wrapper stays bound to one underlying set for
	 * its whole life; viewing a different set needs a new wrapper.
	 */
	private final ResultSet _rs;
	
	/**
	 * The argument is stored as given with no null check, so a null here shows up as a
	 * NullPointerException on the first forwarded call rather than at construction. No copy is
	 * made; the caller and the wrapper share the same result set object.
	 */
	public FilterResultSet(ResultSet rs)
	{
		_rs = rs;
	}
	
	/**
	 * Returns the {@link ResultSet} instance encapsulated.
	 * @return The {@link ResultSet} instance encapsulated.
	 */
	public ResultSet getFilteredResultSet()
	{
		// Handing out the inner object lets callers go around the wrapper; anything done on it
		// moves the same cursor and changes the same row that the wrapper then reports.
		return _rs;
	}
	
	/**
	 * Rows count from 1; a negative row counts back from the end, so absolute(-1) lands on the
	 * last row, and absolute(0) moves before the first row. The boolean says whether the cursor
	 * ended up on a row.
	 */
	public boolean absolute(int row) throws SQLException
	{
		return _rs.absolute(row);
	}
	
	public void afterLast() throws SQLException
	{
		_rs.afterLast();
	}
	
	public void beforeFirst() throws SQLException
	{
		_rs.beforeFirst();
	}
	
	/**
	 * Drops the values set by update calls on the current row; it has an effect only before
	 * updateRow sends them, and JDBC rejects it on the insert row.
	 */
	public void cancelRowUpdates() throws SQLException
	{
		_rs.cancelRowUpdates();
	}
	
	public void clearWarnings() throws SQLException
	{
		_rs.clearWarnings();
	}
	
	/**
	 * Closing the wrapper closes the wrapped set itself, so the object from getFilteredResultSet
	 * becomes unusable too, and isClosed then reports true through either reference.
	 */
	public void close() throws SQLException
	{
		_rs.close();
	}
	
	/**
	 * Removes the current row from the set and the database at once; whether rowDeleted reports it
	 * afterwards depends on the driver.
	 */
	public void deleteRow() throws SQLException
	{
		_rs.deleteRow();
	}
	
	/**
	 * Turns a label into the 1-based index that the int overloads take; JDBC matches labels
	 * case-insensitively and returns the first match when labels repeat.
	 */
	public int findColumn(String columnLabel) throws SQLException
	{
		return _rs.findColumn(columnLabel);
	}
	
	public boolean first() throws SQLException
	{
		return _rs.first();
	}
	
	/**
	 * Each getter pair reads the current row: the int form takes a 1-based column index, the
	 * String form a label resolved as in findColumn. Reading before the first successful next() or
	 * after the last row makes the wrapped set throw SQLException.
	 */
	public Array getArray(int columnIndex) throws SQLException
	{
		return _rs.getArray(columnIndex);
	}
	
	public Array getArray(String columnLabel) throws SQLException
	{
		return _rs.getArray(columnLabel);
	}
	
	/**
	 * Stream getters return a stream over the current row's value; under JDBC it must be read
	 * before moving the cursor or reading another column, because the next getter call may close
	 * it.
	 */
	public InputStream getAsciiStream(String columnLabel) throws SQLException
	{
		return _rs.getAsciiStream(columnLabel);
	}
	
	public InputStream getAsciiStream(int columnIndex) throws SQLException
	{
		return _rs.getAsciiStream(columnIndex);
	}
	
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException
	{
		return _rs.getBigDecimal(columnLabel);
	}
	
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException
	{
		return _rs.getBigDecimal(columnIndex);
	}
	
	/**
	 * The scale asks for that many digits after the decimal point; JDBC deprecates this form in
	 * favor of the one-argument getter, and it is passed along as is.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
	{
		return _rs.getBigDecimal(columnIndex, scale);
	}
	
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
	{
		return _rs.getBigDecimal(columnLabel, scale);
	}
	
	public InputStream getBinaryStream(int columnIndex) throws SQLException
	{
		return _rs.getBinaryStream(columnIndex);
	}
	
	public InputStream getBinaryStream(String columnLabel) throws SQLException
	{
		return _rs.getBinaryStream(columnLabel);
	}
	
	public Blob getBlob(int columnIndex) throws SQLException
	{
		return _rs.getBlob(columnIndex);
	}
	
	public Blob getBlob(String columnLabel) throws SQLException
	{
		return _rs.getBlob(columnLabel);
	}
	
	/**
	 * Primitive getters return false, 0 or 0.0 for SQL NULL, so a stored null can only be told
	 * from a real zero or false by calling wasNull right after.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException
	{
		return _rs.getBoolean(columnIndex);
	}
	
	public boolean getBoolean(String columnLabel) throws SQLException
	{
		return _rs.getBoolean(columnLabel);
	}
	
	public byte getByte(int columnIndex) throws SQLException
	{
		return _rs.getByte(columnIndex);
	}
	
	public byte getByte(String columnLabel) throws SQLException
	{
		return _rs.getByte(columnLabel);
	}
	
	/**
	 * Object-returning getters such as this one give null for SQL NULL, so their result alone
	 * tells whether the column was null.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException
	{
		return _rs.getBytes(columnIndex);
	}
	
	public byte[] getBytes(String columnLabel) throws SQLException
	{
		return _rs.getBytes(columnLabel);
	}
	
	public Reader getCharacterStream(int columnIndex) throws SQLException
	{
		return _rs.getCharacterStream(columnIndex);
	}
	
	public Reader getCharacterStream(String columnLabel) throws SQLException
	{
		return _rs.getCharacterStream(columnLabel);
	}
	
	public Clob getClob(int columnIndex) throws SQLException
	{
		return _rs.getClob(columnIndex);
	}
	
	public Clob getClob(String columnLabel) throws SQLException
	{
		return _rs.getClob(columnLabel);
	}
	
	/**
	 * Reports whether the wrapped set accepts the update methods (CONCUR_UPDATABLE) or is
	 * read-only; the wrapper adds no updatability of its own.
	 */
	public int getConcurrency() throws SQLException
	{
		return _rs.getConcurrency();
	}
	
	public String getCursorName() throws SQLException
	{
		return _rs.getCursorName();
	}
	
	public Date getDate(int columnIndex) throws SQLException
	{
		return _rs.getDate(columnIndex);
	}
	
	public Date getDate(String columnLabel) throws SQLException
	{
		return _rs.getDate(columnLabel);
	}
	
	/**
	 * Calendar forms use that calendar's time zone to build the value when the database stores
	 * none; the plain forms use the JVM default zone.
	 */
	public Date getDate(int columnIndex, Calendar calendar) throws SQLException
	{
		return _rs.getDate(columnIndex, calendar);
	}
	
	public Date getDate(String columnLabel, Calendar calendar) throws SQLException
	{
		return _rs.getDate(columnLabel, calendar);
	}
	
	public double getDouble(int columnIndex) throws SQLException
	{
		return _rs.getDouble(columnIndex);
	}
	
	public double getDouble(String columnLabel) throws SQLException
	{
		return _rs.getDouble(columnLabel);
	}
	
	/**
	 * Fetch direction and size are hints to the driver, changed through setFetchDirection and
	 * setFetchSize below; the wrapper neither stores nor checks them.
	 */
	public int getFetchDirection() throws SQLException
	{
		return _rs.getFetchDirection();
	}
	
	public int getFetchSize() throws SQLException
	{
		return _rs.getFetchSize();
	}
	
	public float getFloat(int columnIndex) throws SQLException
	{
		return _rs.getFloat(columnIndex);
	}
	
	public float getFloat(String columnLabel) throws SQLException
	{
		return _rs.getFloat(columnLabel);
	}
	
	public int getHoldability() throws SQLException
	{
		return _rs.getHoldability();
	}
	
	public int getInt(String columnLabel) throws SQLException
	{
		return _rs.getInt(columnLabel);
	}
	
	public int getInt(int columnIndex) throws SQLException
	{
		return _rs.getInt(columnIndex);
	}
	
	public long getLong(int columnIndex) throws SQLException
	{
		return _rs.getLong(columnIndex);
	}
	
	public long getLong(String columnLabel) throws SQLException
	{
		return _rs.getLong(columnLabel);
	}
	
	/**
	 * Describes the wrapped set's columns, so if a subclass changes what a getter returns, the
	 * metadata still reports the inner column types.
	 */
	public ResultSetMetaData getMetaData() throws SQLException
	{
		return _rs.getMetaData();
	}
	
	public Reader getNCharacterStream(int columnIndex) throws SQLException
	{
		return _rs.getNCharacterStream(columnIndex);
	}
	
	public Reader getNCharacterStream(String columnLabel) throws SQLException
	{
		return _rs.getNCharacterStream(columnLabel);
	}
	
	public NClob getNClob(int columnIndex) throws SQLException
	{
		return _rs.getNClob(columnIndex);
	}
	
	public NClob getNClob(String columnLabel) throws SQLException
	{
		return _rs.getNClob(columnLabel);
	}
	
	public String getNString(int columnIndex) throws SQLException
	{
		return _rs.getNString(columnIndex);
	}
	
	public String getNString(String columnLabel) throws SQLException
	{
		return _rs.getNString(columnLabel);
	}
	
	/**
	 * Returns the driver's default Java type for the column; the Map forms use the map to choose
	 * classes for SQL user-defined types, and the Class forms ask the driver to convert the value
	 * to that class.
	 */
	public Object getObject(int columnIndex) throws SQLException
	{
		return _rs.getObject(columnIndex);
	}
	
	public Object getObject(String columnLabel) throws SQLException
	{
		return _rs.getObject(columnLabel);
	}
	
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
	{
		return _rs.getObject(columnIndex, map);
	}
	
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException
	{
		return _rs.getObject(columnLabel, map);
	}
	
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
	{
		return _rs.getObject(columnIndex, type);
	}
	
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
	{
		return _rs.getObject(columnLabel, type);
	}
	
	public Ref getRef(int columnIndex) throws SQLException
	{
		return _rs.getRef(columnIndex);
	}
	
	public Ref getRef(String columnLabel) throws SQLException
	{
		return _rs.getRef(columnLabel);
	}
	
	/**
	 * Gives the 1-based number of the current row, or 0 when there is no current row.
	 */
	public int getRow() throws SQLException
	{
		return _rs.getRow();
	}
	
	public RowId getRowId(int columnIndex) throws SQLException
	{
		return _rs.getRowId(columnIndex);
	}
	
	public RowId getRowId(String columnLabel) throws SQLException
	{
		return _rs.getRowId(columnLabel);
	}
	
	public SQLXML getSQLXML(int columnIndex) throws SQLException
	{
		return _rs.getSQLXML(columnIndex);
	}
	
	public SQLXML getSQLXML(String columnLabel) throws SQLException
	{
		return _rs.getSQLXML(columnLabel);
	}
	
	public short getShort(String columnLabel) throws SQLException
	{
		return _rs.getShort(columnLabel);
	}
	
	public short getShort(int columnIndex) throws SQLException
	{
		return _rs.getShort(columnIndex);
	}
	
	/**
	 * Returns the statement the wrapped set came from; JDBC allows null when the set was not
	 * produced by a statement, for example by a DatabaseMetaData call.
	 */
	public Statement getStatement() throws SQLException
	{
		return _rs.getStatement();
	}
	
	public String getString(String columnLabel) throws SQLException
	{
		return _rs.getString(columnLabel);
	}
	
	public String getString(int columnIndex) throws SQLException
	{
		return _rs.getString(columnIndex);
	}
	
	public Time getTime(String columnLabel) throws SQLException
	{
		return _rs.getTime(columnLabel);
	}
	
	public Time getTime(int columnIndex) throws SQLException
	{
		return _rs.getTime(columnIndex);
	}
	
	public Time getTime(String columnLabel, Calendar calendar) throws SQLException
	{
		return _rs.getTime(columnLabel, calendar);
	}
	
	public Time getTime(int columnIndex, Calendar calendar) throws SQLException
	{
		return _rs.getTime(columnIndex, calendar);
	}
	
	/**
	 * Timestamp keeps fractional seconds down to nanoseconds, which the Date and Time getters do
	 * not carry.
	 */
	public Timestamp getTimestamp(String columnLabel) throws SQLException
	{
		return _rs.getTimestamp(columnLabel);
	}
	
	public Timestamp getTimestamp(int columnIndex) throws SQLException
	{
		return _rs.getTimestamp(columnIndex);
	}
	
	public Timestamp getTimestamp(String columnLabel, Calendar calendar) throws SQLException
	{
		return _rs.getTimestamp(columnLabel, calendar);
	}
	
	public Timestamp getTimestamp(int columnIndex, Calendar calendar) throws SQLException
	{
		return _rs.getTimestamp(columnIndex, calendar);
	}
	
	/**
	 * Says whether the set is forward-only or scrollable; on a forward-only set, absolute,
	 * relative, previous, first, last and beforeFirst fail in the wrapped set.
	 */
	public int getType() throws SQLException
	{
		return _rs.getType();
	}
	
	/**
	 * The wrapped set throws SQLException when the stored value is not a well-formed URL.
	 */
	public URL getURL(int columnIndex) throws SQLException
	{
		return _rs.getURL(columnIndex);
	}
	
	public URL getURL(String columnLabel) throws SQLException
	{
		return _rs.getURL(columnLabel);
	}
	
	/**
	 * The annotation only silences the compiler warning for calling this deprecated JDBC method;
	 * the call itself is forwarded unchanged.
	 */
	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(String columnLabel) throws SQLException
	{
		return _rs.getUnicodeStream(columnLabel);
	}
	
	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		return _rs.getUnicodeStream(columnIndex);
	}
	
	/**
	 * Returns the wrapped set's warning chain, which JDBC clears each time a new row is read and
	 * which clearWarnings above empties on demand.
	 */
	public SQLWarning getWarnings() throws SQLException
	{
		return _rs.getWarnings();
	}
	
	/**
	 * Valid only while on the insert row: call moveToInsertRow, set column values with the update
	 * methods, call this to write the row, then call moveToCurrentRow to get back to the row the
	 * cursor was on before.
	 */
	public void insertRow() throws SQLException
	{
		_rs.insertRow();
	}
	
	public boolean isAfterLast() throws SQLException
	{
		return _rs.isAfterLast();
	}
	
	public boolean isBeforeFirst() throws SQLException
	{
		return _rs.isBeforeFirst();
	}
	
	public boolean isClosed() throws SQLException
	{
		return _rs.isClosed();
	}
	
	public boolean isFirst() throws SQLException
	{
		return _rs.isFirst();
	}
	
	public boolean isLast() throws SQLException
	{
		return _rs.isLast();
	}
	
	/**
	 * The answer comes from the wrapped set alone, so asking about FilterResultSet or a subclass
	 * gets whatever the inner driver says rather than a check of this object's type.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return _rs.isWrapperFor(iface);
	}
	
	public boolean last() throws SQLException
	{
		return _rs.last();
	}
	
	public void moveToCurrentRow() throws SQLException
	{
		_rs.moveToCurrentRow();
	}
	
	public void moveToInsertRow() throws SQLException
	{
		_rs.moveToInsertRow();
	}
	
	/**
	 * Returns false once the cursor passes the last row; on an empty set the first call already
	 * returns false, so a while (next()) loop runs zero times.
	 */
	public boolean next() throws SQLException
	{
		return _rs.next();
	}
	
	public boolean previous() throws SQLException
	{
		return _rs.previous();
	}
	
	/**
	 * Reloads the current row's values from the database, discarding any update calls on that row
	 * not yet sent by updateRow.
	 */
	public void refreshRow() throws SQLException
	{
		_rs.refreshRow();
	}
	
	/**
	 * Moves relative to the current row: relative(0) stays put and negative counts move back; the
	 * result is whether the cursor lands on a row.
	 */
	public boolean relative(int rows) throws SQLException
	{
		return _rs.relative(rows);
	}
	
	public boolean rowDeleted() throws SQLException
	{
		return _rs.rowDeleted();
	}
	
	public boolean rowInserted() throws SQLException
	{
		return _rs.rowInserted();
	}
	
	public boolean rowUpdated() throws SQLException
	{
		return _rs.rowUpdated();
	}
	
	public void setFetchDirection(int direction) throws SQLException
	{
		_rs.setFetchDirection(direction);
	}
	
	public void setFetchSize(int rows) throws SQLException
	{
		_rs.setFetchSize(rows);
	}
	
	/**
	 * Handled entirely by the wrapped set, so unwrap(ResultSet.class) yields whatever the inner
	 * set gives for itself, not this wrapper; getFilteredResultSet reaches the inner object
	 * directly.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return _rs.unwrap(iface);
	}
	
	/**
	 * Each update method only changes a buffered value in the wrapped set's current row or insert
	 * row; nothing reaches the database until updateRow or insertRow, and moving the cursor away
	 * first discards the change. They fail when getConcurrency reports a read-only set.
	 */
	public void updateArray(String columnLabel, Array value) throws SQLException
	{
		_rs.updateArray(columnLabel, value);
	}
	
	public void updateArray(int columnIndex, Array value) throws SQLException
	{
		_rs.updateArray(columnIndex, value);
	}
	
	/**
	 * The length forms give how much the driver reads from the stream; the forms without a length
	 * read until the stream ends.
	 */
	public void updateAsciiStream(String columnLabel, InputStream inputStream, int length) throws SQLException
	{
		_rs.updateAsciiStream(columnLabel, inputStream, length);
	}
	
	public void updateAsciiStream(int columnIndex, InputStream inputStream, int length) throws SQLException
	{
		_rs.updateAsciiStream(columnIndex, inputStream, length);
	}
	
	public void updateAsciiStream(int columnIndex, InputStream value) throws SQLException
	{
		_rs.updateAsciiStream(columnIndex, value);
	}
	
	public void updateAsciiStream(String columnLabel, InputStream value) throws SQLException
	{
		_rs.updateAsciiStream(columnLabel, value);
	}
	
	public void updateAsciiStream(int columnIndex, InputStream value, long length) throws SQLException
	{
		_rs.updateAsciiStream(columnIndex, value, length);
	}
	
	public void updateAsciiStream(String columnLabel, InputStream value, long length) throws SQLException
	{
		_rs.updateAsciiStream(columnLabel, value, length);
	}
	
	public void updateBigDecimal(String columnLabel, BigDecimal value) throws SQLException
	{
		_rs.updateBigDecimal(columnLabel, value);
	}
	
	public void updateBigDecimal(int columnIndex, BigDecimal value) throws SQLException
	{
		_rs.updateBigDecimal(columnIndex, value);
	}
	
	public void updateBinaryStream(int columnIndex, InputStream inputStream, int length) throws SQLException
	{
		_rs.updateBinaryStream(columnIndex, inputStream, length);
	}
	
	public void updateBinaryStream(String columnLabel, InputStream inputStream, int length) throws SQLException
	{
		_rs.updateBinaryStream(columnLabel, inputStream, length);
	}
	
	public void updateBinaryStream(int columnIndex, InputStream value) throws SQLException
	{
		_rs.updateBinaryStream(columnIndex, value);
	}
	
	public void updateBinaryStream(String columnLabel, InputStream value) throws SQLException
	{
		_rs.updateBinaryStream(columnLabel, value);
	}
	
	public void updateBinaryStream(int columnIndex, InputStream value, long length) throws SQLException
	{
		_rs.updateBinaryStream(columnIndex, value, length);
	}
	
	public void updateBinaryStream(String columnLabel, InputStream value, long length) throws SQLException
	{
		_rs.updateBinaryStream(columnLabel, value, length);
	}
	
	public void updateBlob(int columnIndex, Blob value) throws SQLException
	{
		_rs.updateBlob(columnIndex, value);
	}
	
	public void updateBlob(String columnLabel, Blob value) throws SQLException
	{
		_rs.updateBlob(columnLabel, value);
	}
	
	public void updateBlob(int columnIndex, InputStream value) throws SQLException
	{
		_rs.updateBlob(columnIndex, value);
	}
	
	public void updateBlob(String columnLabel, InputStream value) throws SQLException
	{
		_rs.updateBlob(columnLabel, value);
	}
	
	public void updateBlob(int columnIndex, InputStream value, long length) throws SQLException
	{
		_rs.updateBlob(columnIndex, value, length);
	}
	
	public void updateBlob(String columnLabel, InputStream value, long length) throws SQLException
	{
		_rs.updateBlob(columnLabel, value, length);
	}
	
	public void updateBoolean(int columnIndex, boolean value) throws SQLException
	{
		_rs.updateBoolean(columnIndex, value);
	}
	
	public void updateBoolean(String columnLabel, boolean value) throws SQLException
	{
		_rs.updateBoolean(columnLabel, value);
	}
	
	public void updateByte(int columnIndex, byte value) throws SQLException
	{
		_rs.updateByte(columnIndex, value);
	}
	
	public void updateByte(String columnLabel, byte value) throws SQLException
	{
		_rs.updateByte(columnLabel, value);
	}
	
	public void updateBytes(int columnIndex, byte[] value) throws SQLException
	{
		_rs.updateBytes(columnIndex, value);
	}
	
	public void updateBytes(String columnLabel, byte[] value) throws SQLException
	{
		_rs.updateBytes(columnLabel, value);
	}
	
	public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException
	{
		_rs.updateCharacterStream(columnIndex, reader, length);
	}
	
	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException
	{
		_rs.updateCharacterStream(columnLabel, reader, length);
	}
	
	public void updateCharacterStream(int columnIndex, Reader value) throws SQLException
	{
		_rs.updateCharacterStream(columnIndex, value);
	}
	
	public void updateCharacterStream(String columnLabel, Reader value) throws SQLException
	{
		_rs.updateCharacterStream(columnLabel, value);
	}
	
	public void updateCharacterStream(int columnIndex, Reader value, long length) throws SQLException
	{
		_rs.updateCharacterStream(columnIndex, value, length);
	}
	
	public void updateCharacterStream(String columnLabel, Reader value, long length) throws SQLException
	{
		_rs.updateCharacterStream(columnLabel, value, length);
	}
	
	public void updateClob(String columnLabel, Clob value) throws SQLException
	{
		_rs.updateClob(columnLabel, value);
	}
	
	public void updateClob(int columnIndex, Clob value) throws SQLException
	{
		_rs.updateClob(columnIndex, value);
	}
	
	public void updateClob(int columnIndex, Reader value) throws SQLException
	{
		_rs.updateClob(columnIndex, value);
	}
	
	public void updateClob(String columnLabel, Reader value) throws SQLException
	{
		_rs.updateClob(columnLabel, value);
	}
	
	public void updateClob(int columnIndex, Reader value, long length) throws SQLException
	{
		_rs.updateClob(columnIndex, value, length);
	}
	
	public void updateClob(String columnLabel, Reader value, long length) throws SQLException
	{
		_rs.updateClob(columnLabel, value, length);
	}
	
	public void updateDate(int columnIndex, Date value) throws SQLException
	{
		_rs.updateDate(columnIndex, value);
	}
	
	public void updateDate(String columnLabel, Date value) throws SQLException
	{
		_rs.updateDate(columnLabel, value);
	}
	
	public void updateDouble(int columnIndex, double value) throws SQLException
	{
		_rs.updateDouble(columnIndex, value);
	}
	
	public void updateDouble(String columnLabel, double value) throws SQLException
	{
		_rs.updateDouble(columnLabel, value);
	}
	
	public void updateFloat(String columnLabel, float value) throws SQLException
	{
		_rs.updateFloat(columnLabel, value);
	}
	
	public void updateFloat(int columnIndex, float value) throws SQLException
	{
		_rs.updateFloat(columnIndex, value);
	}
	
	public void updateInt(String columnLabel, int value) throws SQLException
	{
		_rs.updateInt(columnLabel, value);
	}
	
	public void updateInt(int columnIndex, int value) throws SQLException
	{
		_rs.updateInt(columnIndex, value);
	}
	
	public void updateLong(int columnIndex, long value) throws SQLException
	{
		_rs.updateLong(columnIndex, value);
	}
	
	public void updateLong(String columnLabel, long value) throws SQLException
	{
		_rs.updateLong(columnLabel, value);
	}
	
	public void updateNCharacterStream(int columnIndex, Reader value) throws SQLException
	{
		_rs.updateNCharacterStream(columnIndex, value);
	}
	
	public void updateNCharacterStream(String columnLabel, Reader value) throws SQLException
	{
		_rs.updateNCharacterStream(columnLabel, value);
	}
	
	public void updateNCharacterStream(int columnIndex, Reader value, long length) throws SQLException
	{
		_rs.updateNCharacterStream(columnIndex, value, length);
	}
	
	public void updateNCharacterStream(String columnLabel, Reader value, long length) throws SQLException
	{
		_rs.updateNCharacterStream(columnLabel, value, length);
	}
	
	public void updateNClob(int columnIndex, Reader value) throws SQLException
	{
		_rs.updateNClob(columnIndex, value);
	}
	
	public void updateNClob(int columnIndex, NClob value) throws SQLException
	{
		_rs.updateNClob(columnIndex, value);
	}
	
	public void updateNClob(String columnLabel, Reader value) throws SQLException
	{
		_rs.updateNClob(columnLabel, value);
	}
	
	public void updateNClob(String columnLabel, NClob value) throws SQLException
	{
		_rs.updateNClob(columnLabel, value);
	}
	
	public void updateNClob(int columnIndex, Reader value, long length) throws SQLException
	{
		_rs.updateNClob(columnIndex, value, length);
	}
	
	public void updateNClob(String columnLabel, Reader value, long length) throws SQLException
	{
		_rs.updateNClob(columnLabel, value, length);
	}
	
	public void updateNString(int columnIndex, String value) throws SQLException
	{
		_rs.updateNString(columnIndex, value);
	}
	
	public void updateNString(String columnLabel, String value) throws SQLException
	{
		_rs.updateNString(columnLabel, value);
	}
	
	/**
	 * Sets the column to SQL NULL, which is the only way to store a null in a column that the
	 * primitive update methods write.
	 */
	public void updateNull(String columnLabel) throws SQLException
	{
		_rs.updateNull(columnLabel);
	}
	
	public void updateNull(int columnIndex) throws SQLException
	{
		_rs.updateNull(columnIndex);
	}
	
	public void updateObject(String columnLabel, Object value) throws SQLException
	{
		_rs.updateObject(columnLabel, value);
	}
	
	public void updateObject(int columnIndex, Object value) throws SQLException
	{
		_rs.updateObject(columnIndex, value);
	}
	
	/**
	 * For DECIMAL and NUMERIC values the int is the number of digits after the decimal point; for
	 * InputStream and Reader values it is the length of the stream; other types ignore it.
	 */
	public void updateObject(int columnIndex, Object value, int scaleOrLength) throws SQLException
	{
		_rs.updateObject(columnIndex, value, scaleOrLength);
	}
	
	public void updateObject(String columnLabel, Object value, int scaleOrLength) throws SQLException
	{
		_rs.updateObject(columnLabel, value, scaleOrLength);
	}
	
	public void updateRef(int columnIndex, Ref value) throws SQLException
	{
		_rs.updateRef(columnIndex, value);
	}
	
	public void updateRef(String columnLabel, Ref value) throws SQLException
	{
		_rs.updateRef(columnLabel, value);
	}
	
	/**
	 * Sends all pending update calls on the current row to the database; JDBC rejects it on the
	 * insert row, and after it cancelRowUpdates has nothing left to discard.
	 */
	public void updateRow() throws SQLException
	{
		_rs.updateRow();
	}
	
	public void updateRowId(int columnIndex, RowId value) throws SQLException
	{
		_rs.updateRowId(columnIndex, value);
	}
	
	public void updateRowId(String columnLabel, RowId value) throws SQLException
	{
		_rs.updateRowId(columnLabel, value);
	}
	
	public void updateSQLXML(int columnIndex, SQLXML value) throws SQLException
	{
		_rs.updateSQLXML(columnIndex, value);
	}
	
	public void updateSQLXML(String columnLabel, SQLXML value) throws SQLException
	{
		_rs.updateSQLXML(columnLabel, value);
	}
	
	public void updateShort(int columnIndex, short value) throws SQLException
	{
		_rs.updateShort(columnIndex, value);
	}
	
	public void updateShort(String columnLabel, short value) throws SQLException
	{
		_rs.updateShort(columnLabel, value);
	}
	
	public void updateString(int columnIndex, String value) throws SQLException
	{
		_rs.updateString(columnIndex, value);
	}
	
	public void updateString(String columnLabel, String value) throws SQLException
	{
		_rs.updateString(columnLabel, value);
	}
	
	public void updateTime(String columnLabel, Time value) throws SQLException
	{
		_rs.updateTime(columnLabel, value);
	}
	
	public void updateTime(int columnIndex, Time value) throws SQLException
	{
		_rs.updateTime(columnIndex, value);
	}
	
	public void updateTimestamp(String columnLabel, Timestamp value) throws SQLException
	{
		_rs.updateTimestamp(columnLabel, value);
	}
	
	public void updateTimestamp(int columnIndex, Timestamp value) throws SQLException
	{
		_rs.updateTimestamp(columnIndex, value);
	}
	
	/**
	 * Refers to the last column read on the wrapped set, so any getter in between changes its
	 * answer, including one made directly on the getFilteredResultSet object; call it right after
	 * the getter in question.
	 */
	public boolean wasNull() throws SQLException
	{
		return _rs.wasNull();
	}
}
