/*
 * Wraps a JDBC connection so that each call made through it sends a debug line to the log and then
 * forwards to the wrapped connection. Each line is tagged with a short identity of the wrapped
 * connection and the current rpcTrace value read from MDC. The no-argument commit and rollback log
 * after the call returns and add the elapsed milliseconds; every other method logs before
 * forwarding. All createStatement overloads, plus prepareStatement and prepareCall in their one-
 * and three-argument forms, return their statements wrapped in TimedStatement,
 * TimedPreparedStatement or TimedCallableStatement, each given the same identity string. The
 * remaining statement factories return the wrapped connection's statement directly.
 */
package org.lorleto.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;

import org.lorleto.log.Log;
import org.lorleto.log.MDC;

public class DebugConnection extends FilterConnection {
    public static final String MODULE = DebugConnection.class.getName();
    public static final Log log = Log.getLog(MODULE);
    /**
     * MDC key whose value is placed between the connection identity and the message in every log
     * line.
     */
    public static final String RPC_TRACE_TOKEN = "rpcTrace";

    /**
     * Computed once, from the wrapped connection. Every log line from this object and every Timed
     * wrapper it creates therefore carries the same tag, so lines from one connection can be
     * grouped.
     */
    private final String _connectionIdentity;

    public DebugConnection(Connection conn) {
        super(conn);
        _connectionIdentity = Utils.shortIdentityString(_conn);
    }

    /**
     * Builds lines of the form "<identity> <rpcTrace> => msg". The MDC value is cast to String, so
     * any other type stored under rpcTrace throws ClassCastException here. If MDC.get returns
     * null, string concatenation prints the text null.
     */
    private void debug(final String msg) {
        String rpcTrace = (String)MDC.get(RPC_TRACE_TOKEN);
        log.debug(_connectionIdentity + " " + rpcTrace + " => " + msg);
    }

    /**
     * Appends the milliseconds since begin, measured on the wall clock. For example, begin 1000
     * and a call finishing at 1042 logs "commit: 42". A clock adjustment between the two reads
     * shifts the figure, even below zero.
     */
    private void debug(final String msg, long begin) {
        String rpcTrace = (String)MDC.get(RPC_TRACE_TOKEN);
        log.debug(_connectionIdentity + " " + rpcTrace + " => " + msg + ": " + (System.currentTimeMillis() - begin));
    }

    /**
     * The log line is written before delegation. A call the driver rejects therefore still leaves
     * a line, but the exception itself is not logged here.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency)
            throws SQLException
    {
        debug("createStatement(" + resultSetType + ", " +
                resultSetConcurrency + ")");
        return new TimedStatement(_connectionIdentity,
                _conn.createStatement(resultSetType, resultSetConcurrency));
    }

    public Statement createStatement()
            throws SQLException
    {
        debug("createStatement");
        return new TimedStatement(_connectionIdentity,
                _conn.createStatement());
    }


    /**
     * The SQL text is logged in full. It is also passed to TimedPreparedStatement together with
     * the connection identity.
     */
    public PreparedStatement prepareStatement(String sql)
            throws SQLException
    {
        debug("prepareStatement(" + sql + ")");
        return new TimedPreparedStatement(_connectionIdentity,
                _conn.prepareStatement(sql), sql);
    }

    public PreparedStatement prepareStatement(String sql,
                                       int resultSetType,
                                       int resultSetConcurrency)
            throws SQLException
    {
        debug("prepareStatement(" + sql + ", " +
                resultSetType + ", " + resultSetConcurrency + ")");
        return new TimedPreparedStatement(_connectionIdentity,
                _conn.prepareStatement(sql, resultSetType, resultSetConcurrency), sql);
    }


    public CallableStatement prepareCall(String sql)
            throws SQLException
    {
        debug("prepareCall(" + sql + ")");
        return new TimedCallableStatement(_connectionIdentity,
                _conn.prepareCall(sql), sql);
    }

    public CallableStatement prepareCall(String sql,
                                  int resultSetType,
                                  int resultSetConcurrency)
            throws SQLException
    {
        debug("prepareCall(" + sql + ", " +
                resultSetType + ", " + resultSetConcurrency + ")");
        return new TimedCallableStatement(_connectionIdentity,
                _conn.prepareCall(sql, resultSetType, resultSetConcurrency), sql);
    }


    public String nativeSQL(String sql) throws SQLException {
        debug("nativeSQL(" + sql + ")");
        return _conn.nativeSQL(sql);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        debug("setAutoCommit(" + autoCommit + ")");
        _conn.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws SQLException {
        debug("getAutoCommit");
        return _conn.getAutoCommit();
    }

    /**
     * The start time is read before commit, and the line is written only after commit returns. If
     * commit throws, the exception propagates and nothing is logged.
     */
    public void commit() throws SQLException {
        long begin = System.currentTimeMillis();
        _conn.commit();
        debug("commit", begin);
    }

    /**
     * Same timing pattern as commit: a failed rollback writes no line.
     */
    public void rollback() throws SQLException {
        long begin = System.currentTimeMillis();
        _conn.rollback();
        debug("rollback", begin);
    }

    public void close() throws SQLException {
        debug("close");
        _conn.close();
    }

    public boolean isClosed() throws SQLException {
        debug("isClosed");
        return _conn.isClosed();
    }


    public DatabaseMetaData getMetaData() throws SQLException {
        debug("getMetaData");
        return _conn.getMetaData();
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        debug("setReadOnly(" + readOnly + ")");
        _conn.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException {
        debug("isReadOnly");
        return _conn.isReadOnly();
    }

    public void setCatalog(String catalog) throws SQLException {
        debug("setCatalog(" + catalog + ")");
        _conn.setCatalog(catalog);
    }

    public String getCatalog() throws SQLException {
        debug("getCatalog");
        return _conn.getCatalog();
    }

    public void setTransactionIsolation(int level) throws SQLException {
        debug("setTransactionIsolation(" + level + ")");
        _conn.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException {
        debug("getTransactionIsolation");
        return _conn.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        debug("getWarnings");
        return _conn.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        debug("clearWarnings");
        _conn.clearWarnings();
    }

    /**
     * Returns the wrapped connection itself. Calls made on the result skip this class's logging
     * and statement wrapping.
     */
    public Connection getConnection() {
        debug("getConnection");
        return _conn;
    }

    public Map getTypeMap() throws SQLException {
        debug("getTypeMap");
        return _conn.getTypeMap();
    }

    /**
     * Unlike the setters above, only the method name is logged here; the map and the holdability
     * value do not appear.
     */
    public void setTypeMap(Map map) throws SQLException {
        debug("setTypeMap");
        _conn.setTypeMap(map);
    }

    public void setHoldability(int holdability) throws SQLException {
        debug("setHoldability");
        _conn.setHoldability(holdability);
    }

    public int getHoldability() throws SQLException {
        debug("getHoldability");
        return _conn.getHoldability();
    }

    /**
     * Both setSavepoint overloads log the same text, so the savepoint name never reaches the log.
     */
    public Savepoint setSavepoint(String name) throws SQLException {
        debug("setSavepoint");
        return _conn.setSavepoint(name);
    }

    public Savepoint setSavepoint() throws SQLException {
        debug("setSavepoint");
        return _conn.setSavepoint();
    }

    /**
     * Logged before the call and without timing. The message matches the no-argument rollback, so
     * the two can be told apart only by the missing elapsed figure.
     */
    public void rollback(Savepoint savepoint) throws SQLException {
        debug("rollback");
        _conn.rollback(savepoint);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        debug("releaseSavepoint");
        _conn.releaseSavepoint(savepoint);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException
    {
        debug("createStatement(" + resultSetType + ", " +
                resultSetConcurrency + ", " + resultSetHoldability + ")");
        return new TimedStatement(_connectionIdentity,
                _conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    /**
     * Returns the wrapped connection's statement as is. Its executions do not pass through
     * TimedPreparedStatement.
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException
    {
        debug("prepareStatement(" + sql + ", " +
                resultSetType + ", " + resultSetConcurrency + ", " + resultSetHoldability + ")");
        return _conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * The array is concatenated as an object, so the log shows Java's default array text rather
     * than the individual column indexes.
     */
    public PreparedStatement prepareStatement(String sql, int columnIndexes[])
            throws SQLException
    {
        debug("prepareStatement(" + sql + ", " +
                columnIndexes + ", " + ")");
        return _conn.prepareStatement(sql, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
            throws SQLException
    {
        debug("prepareStatement(" + sql + ", " +
                autoGeneratedKeys + ", " + ")");
        return _conn.prepareStatement(sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, String columnNames[])
            throws SQLException
    {
        debug("prepareStatement(" + sql + ", " +
                columnNames + ", " + ")");
        return _conn.prepareStatement(sql, columnNames);
    }

    /**
     * As with the four-argument prepareStatement, the callable statement is returned unwrapped.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException
    {
        debug("prepareCall(" + sql + ", " +
                resultSetType + ", " + resultSetConcurrency + ", " + resultSetHoldability + ")");
        return _conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

}
