/*
 * Declares the database-dialect operations that the rest of the code calls instead of using JDBC
 * directly. They convert booleans, integers, enums, dates, month-year values, locales, XML, arrays
 * and mapped objects into and out of PreparedStatement, CallableStatement, ResultSet and the
 * SQLInput/SQLOutput streams used by SQLData objects. It extends Sequence and Clock, so one
 * implementation also serves as a sequence and clock source. It also classifies SQLException and
 * TransactionException by violated constraint. initTxMgr and initDBExecMgr give it the transaction
 * managers it works with. DBO obtains an instance through the current DBExecManager, falling back
 * to OracleDB.
 */
package org.lorleto.util.sql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.util.Date;
import java.util.Locale;

import javax.jms.JMSException;
import javax.jms.Session;

import org.springframework.jdbc.support.lob.LobHandler;
import org.lorleto.util.MonthYear;
import org.lorleto.util.Sequence;
import org.lorleto.util.clock.Clock;
import org.lorleto.util.datatree.DataTree;
import org.lorleto.util.tx.DBExecManager;
import org.lorleto.util.tx.ITransactionManager;
import org.lorleto.util.tx.TransactionException;

public interface DBInterface  extends Sequence, Clock {
    /**
     * As a compile-time String constant, it is inlined into the classes that use it, so changing
     * its text means recompiling them.
     */
    public static final String ARRAY_DATA_PHRASE = "${ARRAY_DATA}";

    /**
     * Constraint checks exist for both SQLException and TransactionException. The boolean
     * overloads test one constraint or column name, and the String overloads pick a match from
     * several names.
     */
    public boolean isConstraintViolated(SQLException e, String constraintName);

    /**
     * Returns non-null constraint name which was violated.
     *
     * @return non-null constraint name which was violated.
     */
    public String isConstraintViolated(SQLException e, String[] constraintNames);

    public boolean isColumnConstraintViolated(SQLException e, String columnName);
    public boolean isConstraintViolated(TransactionException e, String constraintName);

    /**
     * Returns non-null constraint name which was violated.
     *
     * @return non-null constraint name which was violated.
     */
    public String isConstraintViolated(TransactionException e, String[] constraintNames);

    public boolean isColumnConstraintViolated(TransactionException e, String columnName);

    /**
     * Takes any Throwable rather than one of the two exception types used by the constraint checks
     * above.
     */
    public boolean isUniqueConstraintViolated(Throwable exception);

    /**
     * Boolean and Integer have both primitive and wrapper overloads; only the wrapper forms, such
     * as setBooleanObject and setIntegerObject, can carry a null.
     */
    public void setBoolean(PreparedStatement stmt, int parameterIndex, boolean x) throws SQLException;
    public void setBooleanObject(PreparedStatement stmt, int parameterIndex, Boolean x) throws SQLException;

    //TODO see it needs to be refactored for protecting from some infinite generification chain
    public <T extends Enum<T>> void setEnum(PreparedStatement stmt, int parameterIndex, T x) throws SQLException;

    //Used to pass array to callable statement with registered out parameter
    public void setArray(PreparedStatement stmt, int parameterIndex, Object array) throws SQLException;

    /**
     * Under JDBC, OUT parameters must be registered before the CallableStatement executes. Their
     * values are read back afterwards through getBoolean(CallableStatement, int), getXmlAsString,
     * getArray or getObject on the same statement.
     */
    public int registerBooleanOutParameter(CallableStatement stmt, int parameterIndex) throws SQLException;
    public int registerIntOutParameter(CallableStatement stmt, int parameterIndex) throws SQLException;
    public int registerCursorOutParameter(CallableStatement stmt, int parameterIndex) throws SQLException;
    public int registerXmlOutParameter(CallableStatement stmt, int parameterIndex) throws SQLException;

    /**
     * The SQLOutput and SQLInput overloads serve SQLData writeSQL and readSQL. They take no index
     * because the stream itself holds the position, so each call writes or reads the next
     * attribute in order.
     */
    public void setBoolean(SQLOutput stream, boolean x) throws SQLException;
    public void setBooleanObject(SQLOutput stream, Boolean x) throws SQLException;
    public void setInteger(SQLOutput stream, int x) throws SQLException;
    public void setLong(PreparedStatement stmt, int index, Long value) throws SQLException;
    public void setIntegerObject(SQLOutput stream, Integer x) throws SQLException;
    public void setInteger(PreparedStatement stmt, int parameterIndex, Integer x) throws SQLException;
    public Integer getInteger(ResultSet resultSet, int columnIndex) throws SQLException;
    public void setTimestamp(PreparedStatement stmt, int parameterIndex, Date aDate) throws SQLException;
    public void setDate(PreparedStatement stmt, int parameterIndex, Date date) throws SQLException;
    public void setMonthYear(PreparedStatement stmt, int parameterIndex, MonthYear monthYear) throws SQLException;
    public void setString(PreparedStatement stmt, int parameterIndex, String value, int columnLength) throws SQLException;
    public void setUTF8String(PreparedStatement stmt, int parameterIndex, String value, int columnLength) throws SQLException;
    public void setFetchSize(PreparedStatement stmt, Integer fetchSize) throws SQLException;
    public void setFetchSize(PreparedStatement stmt, Integer fetchSize, int defaultValue) throws SQLException;
    public void setLocale(PreparedStatement stmt, int index, Locale locale) throws SQLException;
    public void setLocaleArray(PreparedStatement stmt, int index, Locale[] locales) throws SQLException;

    //Getting after executed query
    public boolean getBoolean(ResultSet resultSet, int columnIndex) throws SQLException;
    //TODO see comment for T
    public <T extends Enum<T>> T getEnum(ResultSet resultSet, int columnIndex, Class<T> clazz) throws SQLException;
    /**
     * The Boolean and Integer getters come in primitive and object forms, and only the object
     * forms can report a SQL NULL as null.
     */
    public Boolean getBooleanObject(ResultSet resultSet, int columnIndex) throws SQLException;
    public boolean getBoolean(CallableStatement stmt, int parameterIndex) throws SQLException;

    //Reading from SQL input streams
    public boolean getBoolean(SQLInput stream) throws SQLException;
    public Boolean getBooleanObject(SQLInput stream) throws SQLException;
    public int getInteger(SQLInput stream) throws SQLException;
    public Integer getIntegerObject(SQLInput stream) throws SQLException;

    public Long getLong(ResultSet rs, int columnIndex) throws SQLException;
    public Locale getLocale(ResultSet rs, int columnIndex) throws SQLException;
    public Locale[] getLocaleArray(ResultSet rs, int columnIndex) throws SQLException;

    /**
     * Takes the JDBC sql type because JDBC's setNull needs one when the value is null.
     */
    public void setOrSetNull(PreparedStatement stmt, int parameterIndex, Object value, int sqlType) throws SQLException;
    
    public MonthYear readMonthYear(SQLInput stream) throws SQLException;
    public MonthYear getMonthYear(ResultSet rs, int columnIndex) throws SQLException;
    public void writeMonthYear(SQLOutput stream, MonthYear my) throws SQLException;
    public PreparedStatement prepareLargeQueryStatement(Connection con, String query) throws SQLException;

    /**
     * Registration pairs with unregisterCallback for the same service name and recipient.
     */
    public void registerCallback(String serviceName, DBNotifyRecipient recipient) throws SQLException;
    public void unregisterCallback(String serviceName, DBNotifyRecipient recipient) throws SQLException;
    public void pingDB() throws SQLException;

    /**
     * Opens a JMS Session on an existing JDBC Connection, so messaging can share that connection.
     */
    public Session createJMSSession(Connection connection) throws JMSException;

    public void setXml(PreparedStatement stmt, int parameterIndex, String xmlData) throws SQLException;
    public void setXML(SQLOutput stream, String xmlData) throws SQLException;
    /**
     * Returns the XML parsed into a DataTree, while the getXmlAsString overloads return the raw
     * text.
     */
    public org.lorleto.util.datatree.DataTree getXml(ResultSet rs, int columnIndex) throws SQLException;
    public String getXmlAsString(ResultSet rs, int columnIndex) throws SQLException;
    public String getXmlAsString(SQLInput stream) throws SQLException;
    public String getXmlAsString(CallableStatement stmt, int parameterIndex) throws SQLException;

    public void setClob(PreparedStatement stmt, int parameterIndex, String data) throws SQLException;
    public void initTxMgr(ITransactionManager txMgr);
    public void initDBExecMgr(DBExecManager execMgr);

    /**
     * These mapping overloads take the element or object Class, the same kind of Class by which
     * DBMappings keys its DBTypeMapping entries.
     */
    public <T> int registerObjectOutParameter(CallableStatement stmt, int parameterIndex, Class<T> mappingClass) throws SQLException;
    public <T> int registerArrayOutParameter(CallableStatement stmt, int parameterIndex, Class<T> mappingClass) throws SQLException;

    /**
     * Reads an array from a callable OUT parameter, a result column, or the next SQLData
     * attribute; DBO.readArray uses the stream form.
     */
    public <T> T[] getArray(CallableStatement stmt, int parameterIndex, Class<T> mappingClass) throws SQLException;
    public <T> T[] getArray(ResultSet resultSet, int columnIndex, Class<T> mappingClass) throws SQLException;
    public <T> T[] getArray(SQLInput stream, Class<T> mappingClass) throws SQLException;

    public String getStringArrayAsString(ResultSet rs, int columnIndex, String unescapeDelimitersRegex) throws SQLException;
    public String getStringArrayAsString(ResultSet rs, int columnIndex) throws SQLException;

    /**
     * This is the stream counterpart to getArray(SQLInput, Class), and DBO.writeArray calls it.
     */
    public <T> void writeArray(SQLOutput stream, T[] values) throws SQLException;

    public <T> T getObject(ResultSet rs, int columnIndex, Class<T> mappingClass) throws SQLException;

    public <T> T getObject(ResultSet rs, String colName, Class<T> mappingClass) throws SQLException;

    public <T> T getObject(CallableStatement stmt, int parameterIndex, Class<T> mappingClass) throws SQLException;


    /**
     * Builds a query PreparedStatement from the SQL and an array of arraySize elements; the second
     * overload also takes a batchSize.
     */
    public PreparedStatement batchSelect(Connection con, String sql, int arraySize, Object array) throws SQLException;

    public PreparedStatement batchSelect(Connection con, String sql, int arraySize, Object array, int batchSize) throws SQLException;

    /**
     * Checks whether the text fits in a VARCHAR column rather than requiring a CLOB.
     *
     * @param text - text to check
     * @return true if the text suits VARCHAR
     */
    boolean isTextSuiteForVarchar(String text);

    /**
     * Exposes a Spring LobHandler for reading and writing LOB columns.
     */
    public LobHandler getLobHandler();

    public void defineColumnType(PreparedStatement preparedStatement, int index, int columnType) throws SQLException;
}
