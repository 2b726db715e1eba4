/*
 * Presents a PreparedStatement that forwards every PreparedStatement call to one held delegate,
 * returning its results and letting its SQLExceptions propagate unchanged. The Statement methods
 * come from FilterStatement, which gets its own object through the constructor, while the methods
 * here always use the prepared statement. Subclasses can override single methods to intercept
 * parameters or executions and call super to reach the delegate. No state is kept besides the
 * delegate, so parameter values, batches and results live only in the wrapped statement.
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A FilterPreparedStatement decorates a PreparedStatement by implementing all its methods
 * as a direct pass-through to the wrapped PreparedStatement.
 * This implementation provides a base to extend from.
 * 
 */

public class FilterPreparedStatement extends FilterStatement implements PreparedStatement
{
	/**
	 * Delegate for all methods declared in this class. It is final and set once, and there is no
	 * null check, so a null value would only show up as a NullPointerException on the first
	 * forwarded call.
	 */
	private final PreparedStatement _pStmt;
	
	/**
	 * Constructor
	 * @param pStmt the prepared statement to filter to
	 */
    public FilterPreparedStatement(PreparedStatement pStmt) {
    	// Passes the same object both as the Statement for FilterStatement and as the prepared
    	// statement, so both sets of methods reach one delegate.
    	this(pStmt, pStmt);
    }

    /**
	 * Constructor
     * @param stmt the Statement to set 
     * @param pStmt the prepared statement to filter to
     */
    protected FilterPreparedStatement(Statement stmt, PreparedStatement pStmt) {
		// Lets a subclass give FilterStatement a different Statement from the PreparedStatement
		// used here; stmt goes to the superclass first, then pStmt is stored.
		super(stmt);
		_pStmt = pStmt;
	}
	
	/**
	 * @return the filtered prepared statement
	 */
	public PreparedStatement getFilteredPreparedStatement() {
		// Returns the delegate itself, so calls made on it skip any overrides in subclasses of
		// this filter.
		return _pStmt;
	}

	/**
	 * Runs with whatever parameters were set earlier, either through this filter or directly on
	 * the delegate, since both write to the same object.
	 */
	public boolean execute()
		throws SQLException	{
		return _pStmt.execute();
	}


	public int executeUpdate()
		throws SQLException	{
		return _pStmt.executeUpdate();
	}


	/**
	 * The ResultSet comes straight from the delegate and is not wrapped, so later calls on it do
	 * not pass through any filter.
	 */
	public ResultSet executeQuery()
		throws SQLException	{
		return _pStmt.executeQuery();
	}


	/**
	 * Adds the current parameter set to the delegate's batch; nothing is queued in this object.
	 */
	public void addBatch()
		throws SQLException	{
		_pStmt.addBatch();
	}


	public void setNull(
		int parameterIndex,
		int sqlType)
		throws SQLException	{
		// parameterIndex is passed unchanged, so it follows the JDBC rule of starting at 1; the
		// delegate reports an out-of-range index as an SQLException.
		_pStmt.setNull(
			parameterIndex,
			sqlType);
	}


	public void setBoolean(
		int parameterIndex,
		boolean x)
		throws SQLException	{
		_pStmt.setBoolean(
			parameterIndex,
			x);
	}


	public void setByte(
		int parameterIndex,
		byte x)
		throws SQLException	{
		_pStmt.setByte(
			parameterIndex,
			x);
	}


	public void setShort(
		int parameterIndex,
		short x)
		throws SQLException	{
		_pStmt.setShort(
			parameterIndex,
			x);
	}


	public void setInt(
		int parameterIndex,
		int x)
		throws SQLException	{
		_pStmt.setInt(
			parameterIndex,
			x);
	}


	public void setLong(
		int parameterIndex,
		long x)
		throws SQLException	{
		_pStmt.setLong(
			parameterIndex,
			x);
	}


	public void setFloat(
		int parameterIndex,
		float x)
		throws SQLException	{
		_pStmt.setFloat(
			parameterIndex,
			x);
	}


	public void setDouble(
		int parameterIndex,
		double x)
		throws SQLException	{
		_pStmt.setDouble(
			parameterIndex,
			x);
	}


	public void setBigDecimal(
		int parameterIndex,
		BigDecimal x)
		throws SQLException	{
		_pStmt.setBigDecimal(
			parameterIndex,
			x);
	}


	public void setString(
		int parameterIndex,
		String x)
		throws SQLException	{
		_pStmt.setString(
			parameterIndex,
			x);
	}


	public void setBytes(
		int parameterIndex,
		byte[] x)
		throws SQLException	{
		_pStmt.setBytes(
			parameterIndex,
			x);
	}


	public void setDate(
		int parameterIndex,
		Date x)
		throws SQLException	{
		_pStmt.setDate(
			parameterIndex,
			x);
	}


	public void setTime(
		int parameterIndex,
		Time x)
		throws SQLException	{
		_pStmt.setTime(
			parameterIndex,
			x);
	}


	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		// The Calendar is forwarded so that the driver, not this class, applies its time zone when
		// converting the value.
		_pStmt.setTime(parameterIndex, x, cal);
	}

	public void setTimestamp(
		int parameterIndex,
		Timestamp x)
		throws SQLException	{
		_pStmt.setTimestamp(
			parameterIndex,
			x);
	}


	public void setAsciiStream(
		int parameterIndex,
		InputStream x,
		int length)
		throws SQLException	{
		// The setters with an int length forward to the int overloads and those with a long length
		// to the long overloads, so no length is widened or narrowed here.
		_pStmt.setAsciiStream(
			parameterIndex,
			x,
			length);
	}


	public void setUnicodeStream(
		int parameterIndex,
		InputStream x,
		int length)
		throws SQLException	{
		// Forwarded as-is although JDBC deprecates this setter; whether it works depends on the
		// delegate's driver.
		_pStmt.setUnicodeStream(
			parameterIndex,
			x,
			length);
	}


	public void setBinaryStream(
		int parameterIndex,
		InputStream x,
		int length)
		throws SQLException	{
		_pStmt.setBinaryStream(
			parameterIndex,
			x,
			length);
	}


	public void clearParameters()
		throws SQLException	{
		// Clears only the values held in the delegate; this class buffers none, so there is
		// nothing else to reset.
		_pStmt.clearParameters();
	}


	public void setObject(
		int parameterIndex,
		Object x,
		int targetSqlType,
		int scale)
		throws SQLException	{
		// scale is passed through for the driver to use with numeric or decimal target types.
		_pStmt.setObject(
			parameterIndex,
			x,
			targetSqlType,
			scale);
	}


	public void setAsciiStream(int parameterIndex, InputStream x, long length)
			throws SQLException {
		_pStmt.setAsciiStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length)
			throws SQLException {
		_pStmt.setBinaryStream(parameterIndex, x, length);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length)
			throws SQLException {
		_pStmt.setCharacterStream(parameterIndex, reader, length);
	}

	public void setAsciiStream(int parameterIndex, InputStream x)
			throws SQLException {
		// The stream setters without a length leave the delegate to read the stream up to end of
		// file.
		_pStmt.setAsciiStream(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x)
			throws SQLException {
		_pStmt.setBinaryStream(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader reader)
			throws SQLException {
		_pStmt.setCharacterStream(parameterIndex, reader);
	}

	public void setNCharacterStream(int parameterIndex, Reader value)
			throws SQLException {
		_pStmt.setNCharacterStream(parameterIndex, value);
	}

	public void setClob(int parameterIndex, Reader reader)
			throws SQLException {
		_pStmt.setClob(parameterIndex, reader);
	}

	public void setBlob(int parameterIndex, InputStream inputStream)
			throws SQLException {
		_pStmt.setBlob(parameterIndex, inputStream);
	}

	public void setNClob(int parameterIndex, Reader reader)
			throws SQLException {
		_pStmt.setNClob(parameterIndex, reader);
	}

	public void setObject(
		int parameterIndex,
		Object x,
		int targetSqlType)
		throws SQLException	{
		_pStmt.setObject(
			parameterIndex,
			x,
			targetSqlType);
	}


	public void setObject(
		int parameterIndex,
		Object x)
		throws SQLException	{
		_pStmt.setObject(
			parameterIndex,
			x);
	}

    public void setCharacterStream(
        int parameterIndex,
        Reader reader,
        int length)
        throws SQLException    {
        _pStmt.setCharacterStream(
            parameterIndex,
            reader, 
            length);
    }


    public void setRef(
        int i,
        Ref x)
        throws SQLException    {
        // The index parameter is named i in these setters but has the same 1-based meaning as
        // parameterIndex.
        _pStmt.setRef(
            i,
            x);
    }


    public void setBlob(
        int i,
        Blob x)
        throws SQLException    {
        _pStmt.setBlob(
            i,
            x);
    }


    public void setClob(
        int i,
        Clob x)
        throws SQLException    {
        _pStmt.setClob(
            i,
            x);
    }


    public void setArray(
        int i,
        Array x)
        throws SQLException    {
        _pStmt.setArray(
            i,
            x);
    }


    public ResultSetMetaData getMetaData()
        throws SQLException    {
        // Column metadata comes straight from the delegate and is not wrapped.
        return _pStmt.getMetaData();
    }

	public void setDate(int paramIndex, Date x, Calendar cal)
			throws SQLException {
		_pStmt.setDate(paramIndex, x, cal);
	}

	public void setTimestamp(int paramIndex, Timestamp x, Calendar cal)
			throws SQLException {
		_pStmt.setTimestamp(paramIndex, x, cal);
	}

	/**
	 * typeName is forwarded for user-defined and REF types, where JDBC needs the SQL type name
	 * along with sqlType.
	 */
	public void setNull(int paramIndex, int sqlType, String typeName)
			throws SQLException {
		_pStmt.setNull(paramIndex, sqlType, typeName);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		// Parameter count and types come from the delegate, so they describe the SQL it was
		// prepared with.
		return _pStmt.getParameterMetaData();
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		_pStmt.setRowId(parameterIndex, x);
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		_pStmt.setNString(parameterIndex, value);
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length)
			throws SQLException {
		_pStmt.setNCharacterStream(parameterIndex, value, length);
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		_pStmt.setNClob(parameterIndex, value);
	}

	public void setClob(int parameterIndex, Reader reader, long length)
			throws SQLException {
		_pStmt.setClob(parameterIndex, reader, length);
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length)
			throws SQLException {
		_pStmt.setBlob(parameterIndex, inputStream, length);
	}

	public void setNClob(int parameterIndex, Reader reader, long length)
			throws SQLException {
		_pStmt.setNClob(parameterIndex, reader, length);
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject)
			throws SQLException {
		_pStmt.setSQLXML(parameterIndex, xmlObject);
	}

	public void setURL(int parameterIndex, URL url) throws SQLException {
		// Like the other setters it adds no checks, so a null url reaches the delegate unchanged.
		_pStmt.setURL(parameterIndex, url);
	}
	
}
