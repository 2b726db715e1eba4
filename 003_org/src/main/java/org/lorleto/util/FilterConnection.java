/*
 * Passes each Connection method it declares to _conn with the same arguments, returning its result
 * and letting its SQLException propagate; a subclass overrides just the calls it wants to change.
 * The filter keeps no state besides _conn, so transaction, savepoint, warning and client-info
 * state all live in the wrapped connection. Objects handed back, such as statements, savepoints
 * and metadata, come straight from _conn and are not wrapped.
 */
package org.lorleto.util;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A FilterConnection decorates a Connection by implementing all its methods
 * as a direct pass-through to the wrapped Connection.
 * This implementation provides a base to extend from, like FilterStatement.
 */
public class FilterConnection implements Connection
{
	/**
	 * Protected so subclasses can reach the wrapped connection directly; final, so it stays fixed
	 * for the filter's life.
	 */
	protected final Connection _conn;

	/**
	 * Constructor
	 * @param conn the connection to filter to
	 */
	public FilterConnection(Connection conn)
	{
		// conn is not checked: a null makes every later call throw NullPointerException.
		_conn = conn;
	}

	/**
	 * @return the filtered connection
	 */
	public Connection getFilteredConnection()
	{
		// Goes only one level down: when _conn is itself a FilterConnection, call again to reach
		// the innermost connection.
		return _conn;
	}

	public void abort(Executor executor) throws SQLException
	{
		// The executor goes to the driver unchanged; abort acts on _conn, and the filter itself
		// holds nothing to release.
		_conn.abort(executor);
	}

	public void clearWarnings() throws SQLException
	{
		_conn.clearWarnings();
	}

	public void close() throws SQLException
	{
		// Closing the filter closes _conn; the reference is kept, so isClosed afterwards reports
		// the wrapped connection's state.
		_conn.close();
	}

	public void commit() throws SQLException
	{
		// commit and rollback act on _conn's transaction, under the auto-commit mode set through
		// setAutoCommit here.
		_conn.commit();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException
	{
		return _conn.createArrayOf(typeName, elements);
	}

	public Blob createBlob() throws SQLException
	{
		return _conn.createBlob();
	}

	public Clob createClob() throws SQLException
	{
		return _conn.createClob();
	}

	public NClob createNClob() throws SQLException
	{
		return _conn.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException
	{
		return _conn.createSQLXML();
	}

	public Statement createStatement() throws SQLException
	{
		// Statements come from _conn unwrapped, so calls made on them bypass this filter; a
		// subclass that must see them has to override each of these factory methods.
		return _conn.createStatement();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return _conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return _conn.createStatement(resultSetType, resultSetConcurrency);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException
	{
		return _conn.createStruct(typeName, attributes);
	}

	public boolean getAutoCommit() throws SQLException
	{
		return _conn.getAutoCommit();
	}

	public String getCatalog() throws SQLException
	{
		return _conn.getCatalog();
	}

	public Properties getClientInfo() throws SQLException
	{
		return _conn.getClientInfo();
	}

	public String getClientInfo(String name) throws SQLException
	{
		return _conn.getClientInfo(name);
	}

	public int getHoldability() throws SQLException
	{
		return _conn.getHoldability();
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		// The metadata is _conn's own, so its getConnection leads to the wrapped connection, not
		// to this filter.
		return _conn.getMetaData();
	}

	public int getNetworkTimeout() throws SQLException
	{
		return _conn.getNetworkTimeout();
	}

	public String getSchema() throws SQLException
	{
		return _conn.getSchema();
	}

	public int getTransactionIsolation() throws SQLException
	{
		return _conn.getTransactionIsolation();
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException
	{
		return _conn.getTypeMap();
	}

	public SQLWarning getWarnings() throws SQLException
	{
		return _conn.getWarnings();
	}

	public boolean isClosed() throws SQLException
	{
		return _conn.isClosed();
	}

	public boolean isReadOnly() throws SQLException
	{
		return _conn.isReadOnly();
	}

	public boolean isValid(int timeout) throws SQLException
	{
		return _conn.isValid(timeout);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// Both wrapper checks ask only _conn, so the filter and its subclasses are not reported as
		// wrappers of iface, and unwrap returns what _conn resolves rather than this filter.
		return _conn.isWrapperFor(iface);
	}

	public String nativeSQL(String sql) throws SQLException
	{
		return _conn.nativeSQL(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return _conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return _conn.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql) throws SQLException
	{
		return _conn.prepareCall(sql);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
	{
		return _conn.prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
	{
		return _conn.prepareStatement(sql, columnNames);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return _conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return _conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
	{
		return _conn.prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return _conn.prepareStatement(sql);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{
		_conn.releaseSavepoint(savepoint);
	}

	public void rollback() throws SQLException
	{
		_conn.rollback();
	}

	public void rollback(Savepoint savepoint) throws SQLException
	{
		_conn.rollback(savepoint);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		_conn.setAutoCommit(autoCommit);
	}

	public void setCatalog(String catalog) throws SQLException
	{
		_conn.setCatalog(catalog);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException
	{
		// Declares only SQLClientInfoException, matching Connection's signature; failures to set
		// properties arrive from the driver in that form.
		_conn.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		_conn.setClientInfo(properties);
	}

	public void setHoldability(int holdability) throws SQLException
	{
		_conn.setHoldability(holdability);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
	{
		// The timeout is set on _conn, so it also bounds calls made through this filter.
		_conn.setNetworkTimeout(executor, milliseconds);
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		_conn.setReadOnly(readOnly);
	}

	public Savepoint setSavepoint() throws SQLException
	{
		// Savepoints come from _conn; passing them back to releaseSavepoint or rollback here or on
		// _conn reaches the same connection.
		return _conn.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException
	{
		return _conn.setSavepoint(name);
	}

	public void setSchema(String schema) throws SQLException
	{
		_conn.setSchema(schema);
	}

	public void setTransactionIsolation(int level) throws SQLException
	{
		_conn.setTransactionIsolation(level);
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException
	{
		_conn.setTypeMap(map);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return _conn.unwrap(iface);
	}
}
