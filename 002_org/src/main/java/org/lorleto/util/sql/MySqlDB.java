/*
 * Implements the database-specific hooks of the plugin base it extends. A constant ping query,
 * boolean reads that keep SQL NULL apart from false, and a length test against a fixed character
 * limit are answered directly. setArray spreads an integer sequence over consecutive statement
 * placeholders. The batchSelect overloads pass the connection, query, placeholder index and data
 * on to BatchPreparedStatement. No state is held between calls apart from the length constant, and
 * each call to getLobHandler builds a new handler.
 */
package org.lorleto.util.sql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.util.Collection;

import javax.jms.JMSException;
import javax.jms.Session;

import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobHandler;
import org.lorleto.util.Sequence;
import org.lorleto.util.datatree.DataTree;
import org.lorleto.util.tx.TransactionException;

public class MySqlDB extends AbstractDBInterfacePlugin
{
    /**
     * Limit in characters for isTextSuiteForVarchar; a text of exactly this length still passes,
     * and one character more fails.
     */
    private static final int MAX_VARCHAR_LENGTH = 65535;

    /**
     * A query that returns one row without reading any table, so running it only tests that the
     * connection still answers.
     */
    protected String getPingQuery()
    {
        return "SELECT 1";
    }

    protected String getSql(Object key) throws Sequence.InvalidKeyException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    protected String getIncrementSql(Object key) throws Sequence.InvalidKeyException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    protected Sequence.SequenceException handleSQLException(Object key, SQLException ex)
            throws Sequence.SequenceException, Sequence.InvalidKeyException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public boolean isConstraintViolated(SQLException ex, String constraintName)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public String isConstraintViolated(SQLException ex, String[] constraintNames)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public boolean isColumnConstraintViolated(SQLException ex, String constraintName)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public boolean isColumnConstraintViolated(TransactionException ex, String constraintName)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public boolean isConstraintViolated(TransactionException ex, String constraintName)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public String isConstraintViolated(TransactionException ex, String[] constraintNames)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public boolean isUniqueConstraintViolated(Throwable e)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Binds one int per element, starting at idx and moving one placeholder per element, so the
     * SQL must have as many consecutive placeholders as there are elements. For example, a list of
     * 7 and 9 with idx 3 sets parameter 3 to 7 and parameter 4 to 9. An empty sequence binds
     * nothing, and a value that is none of the three accepted shapes also binds nothing.
     */
    public void setArray(PreparedStatement stmt, int idx, Object array) throws SQLException
    {
        if (array instanceof Collection)
        {
            // The cast is unchecked, so the element type is only tested when each element is
            // unboxed in the loop. A null element throws NullPointerException there, and a
            // non-Integer element throws ClassCastException, after the earlier elements are
            // already bound.
            Collection<Integer> collection = (Collection<Integer>) array;
            for (int id : collection)
                stmt.setInt(idx++, id);
        }
        else if (array instanceof int[])
        {
            int[] intArray = (int[]) array;
            for (int id : intArray)
                stmt.setInt(idx++, id);
        }
        else if (array instanceof Integer[])
        {
            Integer[] intArray = (Integer[]) array;
            // Each Integer is unboxed into id, so a null entry throws NullPointerException at this
            // point.
            for (int id : intArray)
                stmt.setInt(idx++, id);
        }
    }

    public void setXML(SQLOutput stream, String xmlString) throws SQLException
    {
        throw new UnsupportedOperationException();
    }

    public void setXml(PreparedStatement stmt, int idx, String xmlString) throws SQLException
    {
        throw new UnsupportedOperationException();
    }
    
    public int registerBooleanOutParameter(CallableStatement stmt, int idx)
            throws SQLException {
        throw new UnsupportedOperationException("Not implemented");
    }

    public int registerIntOutParameter(CallableStatement stmt, int idx)
            throws SQLException {
        throw new UnsupportedOperationException("Not implemented");
    }

    public int registerCursorOutParameter(CallableStatement stmt, int idx)
            throws SQLException {
        throw new UnsupportedOperationException("Not implemented");
    }
    
    public int registerXmlOutParameter(CallableStatement stmt, int idx) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public PreparedStatement prepareLargeQueryStatement(Connection db, String sql) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void registerCallback(String conditionName, DBNotifyRecipient recipient) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void unregisterCallback(String conditionName, DBNotifyRecipient recipient) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public Session createJMSSession(Connection connection) throws JMSException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public long currentTimeMillis()
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public DataTree getXml(ResultSet rset, int idx) throws SQLException
    {
        throw new UnsupportedOperationException();
    }

    public String getXmlAsString(ResultSet rset, int idx)
    {
        throw new UnsupportedOperationException();
    }

    public String getXmlAsString(SQLInput stream) throws SQLException
    {
        throw new UnsupportedOperationException();
    }

    public String getXmlAsString(CallableStatement stmt, int idx)
    {
        throw new UnsupportedOperationException();
    }

    public void setClob(PreparedStatement stmt, int idx, String str) throws SQLException
    {
        throw new UnsupportedOperationException();
    }

    public <T> T[] getArray(ResultSet rset, int idx, Class<T> mappingType) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public <T> T[] getArray(CallableStatement stmt, int idx, Class<T> mappingType) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public <T> T[] getArray(SQLInput stream, Class<T> mappingType) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public String getStringArrayAsString(ResultSet rset, int idx) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public String getStringArrayAsString(ResultSet rset, int idx, String separator) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }


    public <T> T getObject(ResultSet rs, String columnName, Class<T> mappingType) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public <T> T getObject(ResultSet rs, int idx, Class<T> mappingType) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public <T> T getObject(CallableStatement stmt, int idx, Class<T> mappingType) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public <T> int registerArrayOutParameter(CallableStatement stmt, int idx, Class<T> mappingType) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public <T> int registerObjectOutParameter(CallableStatement stmt, int idx, Class<T> mappingType) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public <T> void writeArray(SQLOutput stream, T[] array) throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented");
    }


    public boolean getBoolean(ResultSet rs, int idx) throws SQLException
    {
        return rs.getBoolean(idx);
    }

    /**
     * Returns null for SQL NULL and otherwise the stored true or false value.
     */
    public Boolean getBooleanObject(ResultSet rs, int idx) throws SQLException
    {
        // getBoolean reports false for SQL NULL. wasNull must be called right after this read,
        // because it describes only the most recently read column.
        boolean b = rs.getBoolean(idx);
        return rs.wasNull() ? null : b; // This method implicitly boxes b into a Boolean object
    }

    /**
     * Builds a BatchPreparedStatement from the connection, the query, the parameter index that
     * receives the array data, and the data itself, using that class's default batch size.
     */
    public PreparedStatement batchSelect(Connection conn, String query, int idxForArrayData, Object arrayData)
            throws SQLException
    {
        return new BatchPreparedStatement(conn, query, idxForArrayData, arrayData);

    }

    /**
     * Same as the overload above, but the caller supplies the batch size passed to
     * BatchPreparedStatement.
     */
    public PreparedStatement batchSelect(Connection conn, String query, int idxForArrayData, Object arrayData,
                                         int batchSize) throws SQLException
    {
        return new BatchPreparedStatement(conn, query, idxForArrayData, arrayData, batchSize);
    }

    /**
     * Counts UTF-16 chars via String.length, not bytes. For example, 65535 chars returns true and
     * 65536 returns false. A null text throws NullPointerException.
     */
    public boolean isTextSuiteForVarchar(String text)
    {
        if (text.length() > MAX_VARCHAR_LENGTH)
            return false;
        return true;
    }

    /**
     * Returns a new Spring DefaultLobHandler on every call; no instance is cached or shared.
     */
    public LobHandler getLobHandler()
    {
        return new DefaultLobHandler();
    }
    
    public void defineColumnType(PreparedStatement ps, int idx, int type) throws SQLException
    {
    	throw new UnsupportedOperationException("Not implemented");
    }    
}
