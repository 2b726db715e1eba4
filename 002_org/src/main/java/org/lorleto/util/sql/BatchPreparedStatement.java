/*
 * Runs a query with one in list over a large array of values in fixed-size chunks, so each chunk
 * reuses the same pre-expanded SQL. The constructor splits the array into batches and expands the
 * placeholder phrase in the SQL into one statement sized for full batches. When the array does not
 * divide evenly, it also prepares a second statement sized for the final remainder. Ordinary
 * parameter setters copy every value to both statements, shifting the indices that follow the in
 * list, so those values stay bound whichever statement a batch uses. executeQuery binds and runs
 * the first batch and returns a proxied result set that holds this statement, while
 * getNextResultSet runs each later batch in order until the remaining count reaches zero.
 */
package org.lorleto.util.sql;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import org.lorleto.log.Log;

/**
 * BatchPreparedStatement is based on the idea that when batching
 * occurs, the sql is the same but if there's an 'in list' (for example: IN (1,
 * 2, 3)), a different parameter size is produced.
 *
 * When this type of scenario is anticipated, that an in list is going to be
 * used for a sql query, this BatchPreparedStatement can be used to achieve
 * better performance on SQL parsing on the database side, since the same
 * expanded statement is reused for every batch of array data.
 *
 * JDBC batching won't work with this prepared statement; the jdbc batch
 * methods throw UnsupportedOperationException.
 *
 * Another important limitation for this prepared statement is that currently
 * code doesn't check for parameter type matching. A type mismatch results in
 * a SQLException thrown from the internal PreparedStatement.
 */
public class BatchPreparedStatement implements PreparedStatement
{
    /**
     * Class name used to obtain the logger below, which getExpandedSQL uses for debug output of
     * the expanded SQL.
     */
    public static final String MODULE = BatchPreparedStatement.class.getName();
    public static final Log log = Log.getLog(MODULE);
    /**
     * Chunk size used by the four-argument constructor; arrays of this length or longer are cut
     * into chunks of at most this many values.
     */
    public static final int DEFAULT_BATCH_SIZE = 500;

    /**
     * Returned as-is by getConnection rather than asking either wrapped statement for its
     * connection.
     */
    private final Connection _conn;
    /**
     * Statement whose in list has _batchSize placeholders; it runs every full batch and is the one
     * the getters below read from.
     */
    private final PreparedStatement _mainPs;
    /**
     * Statement whose in list has _remainSize placeholders, used only for the final short batch;
     * null when the array is shorter than the batch size or an exact multiple of it.
     */
    private final PreparedStatement _auxPs;
    // 'in list' begin parameter index
    private final int _arrayDataParamIdx;
    /**
     * Array given at construction; setObject compares against this reference, and its component
     * type picks the binding call in executeQuery.
     */
    private final Object _arrayData;
    // once SQL is expanded that many bind variables will be used
    private final int _batchSize;
    /**
     * Count of values left after the full batches, for example 200 for 1200 values with a batch
     * size of 500; zero means there is no auxiliary statement.
     */
    private final int _remainSize;
    /**
     * Offset into _arrayData of the first value of the next batch; it starts at zero and advances
     * by the size of each executed batch.
     */
    private int _arrayDataIdx;
    /**
     * Batches not yet executed; decremented once per executeQuery call and read to choose between
     * the two statements.
     */
    private int _numBatchesRemaining;

    /**
     * @param sql with 'expand phrase' indicating which part of the sql
     * would be expanded with bind variable ordinals. ie For example,
     *
     * select ... from ... where col_a in (1, 2, 3 ...)
     *
     * would be input as
     *
     * select ... from ... where col_a in ${ARRAY_DATA}
     *
     * And value of ${ARRAY_DATA} would be replaced with 'batch size' of
     * question marks.
     * @param arrayDataParamIdx parameter index to where the array data
     * will be set. For example, if there are two bind variables before
     * ${ARRAY_DATA}, the value would be 3.
     * @param arrayData int[], Integer[] or String[] holding the in list values, at least one.
     */
    public BatchPreparedStatement(Connection conn, String sql, int arrayDataParamIdx,
            Object arrayData) throws SQLException
    {
        // Delegates with DEFAULT_BATCH_SIZE, so for example 1200 values run as batches of 500, 500
        // and 200.
        this(conn, sql, arrayDataParamIdx, arrayData, DEFAULT_BATCH_SIZE);
    }

    /**
     * Validates the array, works out the batch layout and prepares one or two statements from the
     * expanded SQL. The component type must be exactly int, Integer or String, so a non-array
     * object (null component type) or a long[] is rejected before any statement is prepared.
     */
    public BatchPreparedStatement(Connection conn, String sql, int arrayDataParamIdx,
            Object arrayData, int batchSize) throws SQLException
    {
        if (arrayData == null) {
            throw new SQLException("array data can't be null");
        }
        Class arrayDataType = arrayData.getClass().getComponentType();
        if (arrayDataType == null || !(arrayDataType.equals(int.class) || arrayDataType.equals(Integer.class) ||
                arrayDataType.equals(String.class))) {
            throw new SQLException("Invalid array data type: " + arrayData.getClass() +
                    ". Currently we only support int[], Integer[], and String[]");
        }
        _conn = conn;
        _arrayDataParamIdx = arrayDataParamIdx;
        _arrayData = arrayData;
        // Array.getLength handles both the primitive int[] and the object arrays accepted above.
        int arrayDataSize = Array.getLength(arrayData);
        // The expanded sql always holds at least one placeholder, which an empty array leaves unbound.
        if (arrayDataSize == 0) {
            throw new SQLException("array data can't be empty");
        }
        // A short array becomes a single batch sized exactly to it; for example, 300 values with
        // batch size 500 give one batch of 300 and no remainder.
        if (arrayDataSize < batchSize) {
            _batchSize = arrayDataSize;
            _numBatchesRemaining = 1;
            _remainSize = 0;
        } else {
            // Otherwise the count is the quotient plus one for any remainder: 1200 values at 500
            // give 2 full batches and a remainder of 200, so 3 batches. 1000 values give exactly 2
            // with no remainder, and an array exactly as long as batchSize takes this branch and
            // gives one batch.
            _batchSize = batchSize;
            _numBatchesRemaining = arrayDataSize / batchSize;
            _remainSize = arrayDataSize % batchSize;
            if (_remainSize > 0) {
                _numBatchesRemaining++;
            }
        }
        // The main statement is prepared first, so the cleanup below only has to close it if
        // anything after this fails.
        _mainPs = conn.prepareStatement(getExpandedSQL(sql, DBInterface.ARRAY_DATA_PHRASE, _batchSize));
        try {
            // A fixed fetch size is set on both statements here, which is why setFetchSize refuses
            // to change it.
            _mainPs.setFetchSize(Integer.MIN_VALUE);
            if (_remainSize > 0) {
                // Prepared only when there is a remainder, with exactly that many placeholders,
                // for example 200.
                _auxPs = conn.prepareStatement(getExpandedSQL(sql, DBInterface.ARRAY_DATA_PHRASE, _remainSize));
                _auxPs.setFetchSize(Integer.MIN_VALUE);
            } else {
                _auxPs = null;
            }
        } catch (SQLException | RuntimeException e) {
            // Closing the main statement keeps it from staying open when preparing the aux
            // statement or setting a fetch size fails. Any close failure is attached as
            // suppressed, so the caller sees the original exception.
            try {
                _mainPs.close();
            } catch (SQLException ce) {
                e.addSuppressed(ce);
            }
            throw e;
        }
    }

    public void addBatch() throws SQLException
    {
        // Rejected because each batch is executed on its own through executeQuery and
        // getNextResultSet, not through the JDBC batch queue.
        throw new UnsupportedOperationException("this prepared statement overrides jdbc batch method");
    }

    public void clearParameters() throws SQLException
    {
        // Refused because the non-array parameters are bound once on both statements and must stay
        // bound across every batch; clearing them would leave later batches with unbound
        // placeholders.
        throw new UnsupportedOperationException("this prepared statement doesn't allow parameters to be cleared");
    }

    public boolean execute() throws SQLException
    {
        // Only executeQuery runs the statement; this method and executeUpdate throw regardless of
        // state.
        throw new UnsupportedOperationException("Not implemented");
    }

    public ResultSet executeQuery() throws SQLException
    {
        if (_arrayData == null) {
            throw new SQLException("batch data needs to be set using setObject() prior to execute query");
        }
        // Runs the next pending batch and wraps its result set in a proxy that also receives this
        // statement; each call uses up one batch.
        return executeQuery(true);
    }

    public int executeUpdate() throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public ResultSetMetaData getMetaData() throws SQLException
    {
        // Column metadata comes from the main statement alone; the aux statement's SQL differs
        // only in the number of in-list placeholders.
        return _mainPs.getMetaData();
    }

    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        // Reports the main statement's parameters, so the count includes all _batchSize in-list
        // placeholders rather than the caller's logical indices.
        return _mainPs.getParameterMetaData();
    }

    public void setArray(int parameterIndex, java.sql.Array value) throws SQLException
    {
        // Every typed setter follows this pattern. The array index is rejected, then the value is
        // bound to the main statement and, if present, the aux statement, each at its own shifted
        // index, so the value is in place whichever statement the next batch uses. For example,
        // with the in list at index 3 and batches of 500 and 200, caller index 4 becomes 503 on
        // the main statement and 203 on the aux one.
        validateParamIdx(parameterIndex);
        _mainPs.setArray(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setArray(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream value, int length) throws SQLException
    {
        validateParamIdx(parameterIndex);
        // The same stream object is handed to both statements, once at each statement's shifted
        // index.
        _mainPs.setAsciiStream(getModifiedParameterIndex(parameterIndex, true), value, length);
        if (_auxPs != null) {
            _auxPs.setAsciiStream(getModifiedParameterIndex(parameterIndex, false), value, length);
        }
    }

    public void setBigDecimal(int parameterIndex, BigDecimal value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setBigDecimal(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setBigDecimal(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream value, int length) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setBinaryStream(getModifiedParameterIndex(parameterIndex, true), value, length);
        if (_auxPs != null) {
            _auxPs.setBinaryStream(getModifiedParameterIndex(parameterIndex, false), value, length);
        }
    }

    public void setBlob(int parameterIndex, Blob value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setBlob(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setBlob(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setBoolean(int parameterIndex, boolean value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setBoolean(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setBoolean(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setByte(int parameterIndex, byte value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setByte(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setByte(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setBytes(int parameterIndex, byte[] value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setBytes(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setBytes(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setCharacterStream(getModifiedParameterIndex(parameterIndex, true), reader, length);
        if (_auxPs != null) {
            _auxPs.setCharacterStream(getModifiedParameterIndex(parameterIndex, false), reader, length);
        }
    }

    public void setClob(int parameterIndex, Clob value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setClob(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setClob(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setDate(int parameterIndex, Date value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setDate(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setDate(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setDate(int parameterIndex, Date value, Calendar cal) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setDate(getModifiedParameterIndex(parameterIndex, true), value, cal);
        if (_auxPs != null) {
            _auxPs.setDate(getModifiedParameterIndex(parameterIndex, false), value, cal);
        }
    }

    public void setDouble(int parameterIndex, double value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setDouble(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setDouble(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setFloat(int parameterIndex, float value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setFloat(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setFloat(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setInt(int parameterIndex, int value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setInt(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setInt(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setLong(int parameterIndex, long value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setLong(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setLong(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException
    {
        validateParamIdx(parameterIndex);
        // A null is copied to both statements like any other value, so the parameter stays null
        // for every batch.
        _mainPs.setNull(getModifiedParameterIndex(parameterIndex, true), sqlType);
        if (_auxPs != null) {
            _auxPs.setNull(getModifiedParameterIndex(parameterIndex, false), sqlType);
        }
    }

    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException
    {
        validateParamIdx(paramIndex);
        _mainPs.setNull(getModifiedParameterIndex(paramIndex, true), sqlType, typeName);
        if (_auxPs != null) {
            _auxPs.setNull(getModifiedParameterIndex(paramIndex, false), sqlType, typeName);
        }
    }

    public void setObject(int parameterIndex, Object value) throws SQLException
    {
        // setObject is the one setter allowed at the array index, since that is where callers hand
        // the in list back.
        validateParamIdx(parameterIndex, true);
        if (parameterIndex == _arrayDataParamIdx) {
            // Only the very array given to the constructor is accepted, compared by reference, so
            // an equal copy is rejected. Nothing is bound here because executeQuery binds the
            // values batch by batch.
            if (value != _arrayData) {
                throw new SQLException("parameter index " + parameterIndex +
                        " is specified to be used for array data");
            }
            return;
        }
        _mainPs.setObject(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setObject(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setObject(int parameterIndex, Object value, int targetSqlType) throws SQLException
    {
        // Unlike the two-argument form, this overload validates without the setObject exemption,
        // so the array index is rejected here.
        validateParamIdx(parameterIndex);
        _mainPs.setObject(getModifiedParameterIndex(parameterIndex, true), value, targetSqlType);
        if (_auxPs != null) {
            _auxPs.setObject(getModifiedParameterIndex(parameterIndex, false), value, targetSqlType);
        }
    }

    public void setObject(int parameterIndex, Object value, int targetSqlType, int scale) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setObject(getModifiedParameterIndex(parameterIndex, true), value, targetSqlType, scale);
        if (_auxPs != null) {
            _auxPs.setObject(getModifiedParameterIndex(parameterIndex, false), value, targetSqlType, scale);
        }
    }

    public void setRef(int parameterIndex, Ref value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setRef(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setRef(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setShort(int parameterIndex, short value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setShort(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setShort(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setString(int parameterIndex, String value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setString(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setString(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setTime(int parameterIndex, Time value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setTime(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setTime(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setTime(int parameterIndex, Time value, Calendar cal) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setTime(getModifiedParameterIndex(parameterIndex, true), value, cal);
        if (_auxPs != null) {
            _auxPs.setTime(getModifiedParameterIndex(parameterIndex, false), value, cal);
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setTimestamp(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setTimestamp(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp value, Calendar cal) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setTimestamp(getModifiedParameterIndex(parameterIndex, true), value, cal);
        if (_auxPs != null) {
            _auxPs.setTimestamp(getModifiedParameterIndex(parameterIndex, false), value, cal);
        }
    }

    public void setURL(int parameterIndex, URL value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setURL(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setURL(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    @SuppressWarnings({"deprecation"})
    public void setUnicodeStream(int parameterIndex, InputStream value, int length) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setUnicodeStream(getModifiedParameterIndex(parameterIndex, true), value, length);
        if (_auxPs != null) {
            _auxPs.setUnicodeStream(getModifiedParameterIndex(parameterIndex, false), value, length);
        }
    }

    public void addBatch(String sql) throws SQLException
    {
        throw new UnsupportedOperationException("this prepared statement overrides jdbc batch method");
    }

    public void cancel() throws SQLException
    {
        // Cancels both statements because the caller cannot tell which one is running the current
        // batch.
        _mainPs.cancel();
        if (_auxPs != null) {
            _auxPs.cancel();
        }
    }

    public void clearBatch() throws SQLException
    {
        throw new UnsupportedOperationException("this prepared statement overrides jdbc batch method");
    }

    public void clearWarnings() throws SQLException
    {
        _mainPs.clearWarnings();
        if (_auxPs != null) {
            _auxPs.clearWarnings();
        }
    }

    public void close() throws SQLException
    {
        // Closing this wrapper closes both underlying statements, main first.
        _mainPs.close();
        if (_auxPs != null) {
            _auxPs.close();
        }
    }

    public boolean execute(String sql) throws SQLException
    {
        // Only the expanded SQL prepared in the constructor can run; SQL passed as an argument is
        // never executed.
        throw new UnsupportedOperationException("this prepared statement overrides jdbc batch method, " +
                "therefore not supporting sql string as argument");
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        throw new UnsupportedOperationException("this prepared statement overrides jdbc batch method, " +
                "therefore not supporting sql string as argument");
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        throw new UnsupportedOperationException("this prepared statement overrides jdbc batch method, " +
                "therefore not supporting sql string as argument");
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException
    {
        throw new UnsupportedOperationException("this prepared statement overrides jdbc batch method, " +
                "therefore not supporting sql string as argument");
    }

    public int[] executeBatch() throws SQLException
    {
        throw new UnsupportedOperationException("this prepared statement overrides jdbc batch method");
    }

    public ResultSet executeQuery(String sql) throws SQLException
    {
        throw new UnsupportedOperationException("this prepared statement overrides jdbc batch method, " +
                "therefore not supporting sql string as argument");
    }

    public int executeUpdate(String sql) throws SQLException
    {
        throw new UnsupportedOperationException("this prepared statement overrides jdbc batch method, " +
                "therefore not supporting sql string as argument");
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        throw new UnsupportedOperationException("this prepared statement overrides jdbc batch method, " +
                "therefore not supporting sql string as argument");
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        throw new UnsupportedOperationException("this prepared statement overrides jdbc batch method, " +
                "therefore not supporting sql string as argument");
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
        throw new UnsupportedOperationException("this prepared statement overrides jdbc batch method, " +
                "therefore not supporting sql string as argument");
    }

    public Connection getConnection() throws SQLException
    {
        return _conn;
    }

    public int getFetchDirection() throws SQLException
    {
        // Getters read only the main statement, while the matching setters further down write
        // both.
        return _mainPs.getFetchDirection();
    }

    public int getFetchSize() throws SQLException
    {
        return _mainPs.getFetchSize();
    }

    public ResultSet getGeneratedKeys() throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public int getMaxFieldSize() throws SQLException
    {
        return _mainPs.getMaxFieldSize();
    }

    public int getMaxRows() throws SQLException
    {
        return _mainPs.getMaxRows();
    }

    public boolean getMoreResults() throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public boolean getMoreResults(int current) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public int getQueryTimeout() throws SQLException
    {
        return _mainPs.getQueryTimeout();
    }

    public ResultSet getResultSet() throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public int getResultSetConcurrency() throws SQLException
    {
        return _mainPs.getResultSetConcurrency();
    }

    public int getResultSetHoldability() throws SQLException
    {
        return _mainPs.getResultSetHoldability();
    }

    public int getResultSetType() throws SQLException
    {
        return _mainPs.getResultSetType();
    }

    public int getUpdateCount() throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public SQLWarning getWarnings() throws SQLException
    {
        // Warnings raised on the aux statement are not part of what this returns.
        return _mainPs.getWarnings();
    }

    public void setCursorName(String name) throws SQLException
    {
        // Mirrored to both statements like the other statement-level settings below.
        _mainPs.setCursorName(name);
        if (_auxPs != null) {
            _auxPs.setCursorName(name);
        }
    }

    public void setEscapeProcessing(boolean enable) throws SQLException
    {
        _mainPs.setEscapeProcessing(enable);
        if (_auxPs != null) {
            _auxPs.setEscapeProcessing(enable);
        }
    }

    public void setFetchDirection(int direction) throws SQLException
    {
        _mainPs.setFetchDirection(direction);
        if (_auxPs != null) {
            _auxPs.setFetchDirection(direction);
        }
    }

    public void setFetchSize(int rows) throws SQLException
    {
        // Rejected because the constructor fixes the fetch size to Integer.MIN_VALUE on both
        // statements.
        throw new UnsupportedOperationException("fetch size is internally managed and can't be overriden for this prepared statement");
    }

    public void setMaxFieldSize(int max) throws SQLException
    {
        _mainPs.setMaxFieldSize(max);
        if (_auxPs != null) {
            _auxPs.setMaxFieldSize(max);
        }
    }

    public void setMaxRows(int max) throws SQLException
    {
        // The row limit applies to each batch's result set separately, since each batch is its own
        // execution.
        _mainPs.setMaxRows(max);
        if (_auxPs != null) {
            _auxPs.setMaxRows(max);
        }
    }

    public void setQueryTimeout(int seconds) throws SQLException
    {
        // The timeout likewise applies per batch execution, not to the whole run over the array.
        _mainPs.setQueryTimeout(seconds);
        if (_auxPs != null) {
            _auxPs.setQueryTimeout(seconds);
        }
    }

    public void setRowId(int parameterIndex, RowId rowId) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setRowId(getModifiedParameterIndex(parameterIndex, true), rowId);
        if (_auxPs != null) {
            _auxPs.setRowId(getModifiedParameterIndex(parameterIndex, false), rowId);
        }
    }

    public void setNString(int parameterIndex, String value) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setNString(getModifiedParameterIndex(parameterIndex, true), value);
        if (_auxPs != null) {
            _auxPs.setNString(getModifiedParameterIndex(parameterIndex, false), value);
        }
    }

    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setNCharacterStream(getModifiedParameterIndex(parameterIndex, true), reader, length);
        if (_auxPs != null) {
            _auxPs.setNCharacterStream(getModifiedParameterIndex(parameterIndex, false), reader, length);
        }
    }

    public void setNClob(int parameterIndex, NClob nClob) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setNClob(getModifiedParameterIndex(parameterIndex, true), nClob);
        if (_auxPs != null) {
            _auxPs.setNClob(getModifiedParameterIndex(parameterIndex, false), nClob);
        }
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setClob(getModifiedParameterIndex(parameterIndex, true), reader, length);
        if (_auxPs != null) {
            _auxPs.setClob(getModifiedParameterIndex(parameterIndex, false), reader, length);
        }
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setBlob(getModifiedParameterIndex(parameterIndex, true), inputStream, length);
        if (_auxPs != null) {
            _auxPs.setBlob(getModifiedParameterIndex(parameterIndex, false), inputStream, length);
        }
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setNClob(getModifiedParameterIndex(parameterIndex, true), reader, length);
        if (_auxPs != null) {
            _auxPs.setNClob(getModifiedParameterIndex(parameterIndex, false), reader, length);
        }
    }

    public void setSQLXML(int parameterIndex, SQLXML sqlxml) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setSQLXML(getModifiedParameterIndex(parameterIndex, true), sqlxml);
        if (_auxPs != null) {
            _auxPs.setSQLXML(getModifiedParameterIndex(parameterIndex, false), sqlxml);
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream inputStream, long length) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setAsciiStream(getModifiedParameterIndex(parameterIndex, true), inputStream, length);
        if (_auxPs != null) {
            _auxPs.setAsciiStream(getModifiedParameterIndex(parameterIndex, false), inputStream, length);
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream inputStream, long length) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setBinaryStream(getModifiedParameterIndex(parameterIndex, true), inputStream, length);
        if (_auxPs != null) {
            _auxPs.setBinaryStream(getModifiedParameterIndex(parameterIndex, false), inputStream, length);
        }
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setCharacterStream(getModifiedParameterIndex(parameterIndex, true), reader, length);
        if (_auxPs != null) {
            _auxPs.setCharacterStream(getModifiedParameterIndex(parameterIndex, false), reader, length);
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setAsciiStream(getModifiedParameterIndex(parameterIndex, true), inputStream);
        if (_auxPs != null) {
            _auxPs.setAsciiStream(getModifiedParameterIndex(parameterIndex, false), inputStream);
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setBinaryStream(getModifiedParameterIndex(parameterIndex, true), inputStream);
        if (_auxPs != null) {
            _auxPs.setBinaryStream(getModifiedParameterIndex(parameterIndex, false), inputStream);
        }
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setCharacterStream(getModifiedParameterIndex(parameterIndex, true), reader);
        if (_auxPs != null) {
            _auxPs.setCharacterStream(getModifiedParameterIndex(parameterIndex, false), reader);
        }
    }

    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setNCharacterStream(getModifiedParameterIndex(parameterIndex, true), reader);
        if (_auxPs != null) {
            _auxPs.setNCharacterStream(getModifiedParameterIndex(parameterIndex, false), reader);
        }
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setClob(getModifiedParameterIndex(parameterIndex, true), reader);
        if (_auxPs != null) {
            _auxPs.setClob(getModifiedParameterIndex(parameterIndex, false), reader);
        }
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setBlob(getModifiedParameterIndex(parameterIndex, true), inputStream);
        if (_auxPs != null) {
            _auxPs.setBlob(getModifiedParameterIndex(parameterIndex, false), inputStream);
        }
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException
    {
        validateParamIdx(parameterIndex);
        _mainPs.setNClob(getModifiedParameterIndex(parameterIndex, true), reader);
        if (_auxPs != null) {
            _auxPs.setNClob(getModifiedParameterIndex(parameterIndex, false), reader);
        }
    }

    public boolean isClosed() throws SQLException
    {
        // Reflects only the main statement; close closes both.
        return _mainPs.isClosed();
    }

    public void setPoolable(boolean poolable) throws SQLException
    {
        _mainPs.setPoolable(poolable);
        if (_auxPs != null) {
            _auxPs.setPoolable(poolable);
        }
    }

    public boolean isPoolable() throws SQLException
    {
        return _mainPs.isPoolable();
    }

    public void closeOnCompletion() throws SQLException
    {
        _mainPs.closeOnCompletion();
        if (_auxPs != null) {
            _auxPs.closeOnCompletion();
        }
    }

    public boolean isCloseOnCompletion() throws SQLException
    {
        return _mainPs.isCloseOnCompletion();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Only the exact PreparedStatement interface is accepted, and the wrapper itself is
        // returned, not either driver statement; any other class throws.
        if (!PreparedStatement.class.equals(iface)) {
            throw new SQLException("PreparedStatement of type [" + getClass().getName() +
                    "] can only be unwrapped as [javax.sql.PreparedStatement], not as [" + iface.getName() + "]");
        }
        return (T) this;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Matches unwrap: true only for the exact PreparedStatement interface.
        return PreparedStatement.class.equals(iface);
    }

    /**
     * Number of batches of array data not yet executed.
     */
    public int getNumberOfBatchesRemaining()
    {
        // Starts at the batch count worked out in the constructor, for example 3 for 1200 values
        // at 500, and reaches zero after the last batch runs.
        return _numBatchesRemaining;
    }

    /**
     * Executes the next batch and returns its plain result set, or null when
     * no batches remain.
     */
    ResultSet getNextResultSet() throws SQLException
    {
        // Returning null instead of throwing lets a caller loop until the batches run out.
        if (_numBatchesRemaining == 0) {
            return null;
        }
        // No proxy here: each later batch's result set is returned as the statement produced it.
        return executeQuery(false);
    }

    private String getExpandedSQL(String sql, String arrayDataPhrase, int expandSize) throws SQLException
    {
        // Only the first occurrence of the phrase is replaced; any later occurrence stays in the
        // SQL as plain text.
        int toExpandClauseBeginIdx = sql.indexOf(arrayDataPhrase);
        if (toExpandClauseBeginIdx == -1) {
            throw new SQLException("sql with invalid array data phrase: " + sql);
        }
        String prefix = sql.substring(0, toExpandClauseBeginIdx);
        String postfix = "";
        // The postfix is the text after the phrase and stays empty when the phrase ends the SQL.
        if (toExpandClauseBeginIdx + arrayDataPhrase.length() < sql.length()) {
            postfix = sql.substring(toExpandClauseBeginIdx + arrayDataPhrase.length());
        }
        // The capacity allows for the prefix, two characters per placeholder and the postfix,
        // which is one more than needed since the last placeholder has no comma.
        StringBuilder modSql = new StringBuilder(prefix.length() + expandSize * 2 + postfix.length());
        modSql.append(prefix);
        // Writes expandSize - 1 placeholders with trailing commas and then one bare placeholder,
        // so expandSize 3 yields ?,?,? and expandSize 1 yields a single ?. No parentheses are
        // added, so whatever surrounds the phrase in the SQL stays as written.
        for (int i = 0; i < expandSize - 1; i++) {
            modSql.append("?,");
        }
        modSql.append("?");
        modSql.append(postfix);
        // The check skips building the log message when debug output is off.
        if (log.isDebugEnabled()) {
            log.debug("expanded sql to: '" + modSql.toString() + "'");
        }
        return modSql.toString();
    }

    private void validateParamIdx(int parameterIndex) throws SQLException
    {
        validateParamIdx(parameterIndex, false);
    }

    private void validateParamIdx(int parameterIndex, boolean calledFromSetObject) throws SQLException
    {
        // Indices other than the array index always pass, and no range check is made, so
        // out-of-range indices reach the wrapped statements unchanged.
        if (parameterIndex == _arrayDataParamIdx && !calledFromSetObject) {
            throw new SQLException("parameter index: " + parameterIndex +
                    " is specified to be used for array data, please use setObject() to set array data");
        }
    }

    // parameters after the array data are shifted by the number of expanded bind variables
    private int getModifiedParameterIndex(int paramIdx, boolean isMainPs)
    {
        int modParamIdx = paramIdx;
        // Indices at or before the in list keep their position; later ones move by the placeholder
        // count minus one, because the single logical slot became that many. With the in list at
        // 2, batch size 500 and remainder 7, index 5 maps to 504 on the main statement and 11 on
        // the aux one.
        if (paramIdx > _arrayDataParamIdx) {
            if (isMainPs) {
                modParamIdx = paramIdx + _batchSize - 1;
            } else {
                modParamIdx = paramIdx + _remainSize - 1;
            }
        }
        return modParamIdx;
    }

    /**
     * @param useProxy if proxy should be used for result set
     */
    private ResultSet executeQuery(boolean useProxy) throws SQLException
    {
        // Also guards the public path: once every batch has run, a further executeQuery throws.
        if (_numBatchesRemaining == 0) {
            throw new SQLException("executeQuery() should only be invoked when number of batches remaining is > 0");
        }
        int numBatchesRemaining = _numBatchesRemaining;
        // The count before decrementing picks the statement. The decrement comes first, so the
        // batch counts as used even if binding or execution below throws.
        _numBatchesRemaining--;
        int batchSize;
        PreparedStatement ps;
        // The main statement serves every batch but the last, and the last one too when there is
        // no remainder. For 1200 values at 500, counts 3 and 2 use main, and count 1 uses aux with
        // 200 values.
        if (numBatchesRemaining > 1 || numBatchesRemaining == 1 && _auxPs == null) {
            batchSize = _batchSize;
            ps = _mainPs;
        } else {
            batchSize = _remainSize;
            ps = _auxPs;
        }
        Class arrayDataType = _arrayData.getClass().getComponentType();
        if (arrayDataType.equals(int.class)) {
            int[] intArrayData = (int[]) _arrayData;
            // Values fill placeholders _arrayDataParamIdx through _arrayDataParamIdx + batchSize -
            // 1, taken from the array starting at _arrayDataIdx; the second of three batches above
            // binds elements 500 to 999.
            for (int i = 0; i < batchSize; i++) {
                ps.setInt(_arrayDataParamIdx + i, intArrayData[i + _arrayDataIdx]);
            }
        } else if (arrayDataType.equals(Integer.class)) {
            Integer[] intArrayData = (Integer[]) _arrayData;
            for (int i = 0; i < batchSize; i++) {
                // Each Integer is unboxed for setInt, so a null element throws
                // NullPointerException.
                ps.setInt(_arrayDataParamIdx + i, intArrayData[i + _arrayDataIdx]);
            }
        } else if (arrayDataType.equals(String.class)) {
            String[] stringArrayData = (String[]) _arrayData;
            for (int i = 0; i < batchSize; i++) {
                // String elements, including null ones, are passed to setString as they are.
                ps.setString(_arrayDataParamIdx + i, stringArrayData[i + _arrayDataIdx]);
            }
        } else {
            throw new SQLException("Invalid array data type. Should have been caught when constructor is invoked");
        }
        // Advanced before execution so the next call starts right after the values just bound.
        _arrayDataIdx += batchSize;
        ResultSet rs = ps.executeQuery();
        if (useProxy) {
            // The proxy implements only ResultSet, and its handler is given both this statement
            // and the result set of the batch just run.
            return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class[]{
                    ResultSet.class
            }, new BatchResultSetInvocationHandler(this, rs));
        } else {
            return rs;
        }
    }

}
