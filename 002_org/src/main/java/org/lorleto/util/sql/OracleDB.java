package org.lorleto.util.sql;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.xml.parsers.ParserConfigurationException;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.OPAQUE;
import oracle.sql.OracleSQLOutput;
import oracle.xdb.XMLType;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.jdbc.support.lob.OracleLobHandler;
import org.lorleto.log.Log;
import org.lorleto.util.FilterCallableStatement;
import org.lorleto.util.FilterConnection;
import org.lorleto.util.FilterPreparedStatement;
import org.lorleto.util.Sequence;
import org.lorleto.util.Utils;
import org.lorleto.util.datatree.DOMDataTree;
import org.lorleto.util.datatree.DataTree;
import org.lorleto.util.tx.DBExecCallback;
import org.lorleto.util.tx.DBExecContext;
import org.lorleto.util.tx.Transaction;
import org.lorleto.util.tx.TransactionException;
import org.xml.sax.SAXException;

/**
 *
 * Oracle plugin for the DB interface; this is the main interface between the
 * application code and the Oracle database.
 * The main purpose of this class is to hide sql and jdbc issues from the
 * consuming code...
 *
 * @todo review the methods setArray(), getStringArrayAsString(), writeArray() and getArray():
 *       are they correct? are they necessary?
 */
public class OracleDB extends AbstractDBInterfacePlugin {
	/** the module to determine the logger */
	public static final String MODULE = OracleDB.class.getName();

	/** the logger instance for this class */
	public static final Log log = Log.getLog(MODULE);

	// NOTE: if constraints were declared as deferrable, then the Oracle error
	// ORA-02091 would get thrown instead of ORA-00001. The underlying
	// constraint being violated could be obtained by running a query on
	// v$constraint, so obtaining the constraint name is really not that
	// difficult.
	/** Error code for "ORA-00001: unique constraint <constanaintName> violated"*/
	private static final int ORA_UNIQUE_CV = 1;

	/** Error code for "ORA-01400: cannot insert NULL into column name" */
	private static final int ORA_CANNOT_INSERT_NULL_CV = 1400;

	/**
	 * Error code for "ORA-01401: inserted value too large for
	 * column &lt;columnname&gt;"
	 */
	private static final int ORA_INSERTED_VALUE_TOO_LARGE_CV = 1401;

	/** Error code for "ORA-02290: check constraint (constraintName) violated"*/
	private static final int ORA_CHECK_CV = 2290;

	/** Error code for "ORA-02291: integrity constraint (constraintName) violated - parent key not found"*/
	private static final int ORA_INTEGRITY_PARENT_KEY_CV = 2291;

	/** Error code for "ORA-02292: integrity constraint (constraintName) violated - child record found"*/
	private static final int ORA_INTEGRITY_CHILD_RECORD_CV = 2292;

	/** Error code for "ORA-02289: sequence does not exist"*/
	private static final int ORA_SEQUENCE_NOT_EXIST = 2289;

	/** Error code for "ORA-00923: FROM keyword not found where expected"*/
	private static final int ORA_FROM_KEYWORD_NOT_FOUND_WHERE_EXPECTED = 923;

	/**
	 * Error code indicating a Leo application exception
	 * (raised from a Stored Procedure)
	 */
	private static final int ORA_LEO_APP_ERROR_MIN = 20001;
	private static final int ORA_LEO_APP_ERROR_MAX = 20999;

	/**
	 * This limit is in bytes, not characters.
	 */
	private static final int MAX_VARCHAR_LENGTH = 4000;

	/**
	 * Definition of the Oracle type for an array of numbers, as generically
	 * required for arrays in prepared statements, callable statements, and
	 * results sets.
	 */
	public static final String NUMBER_ARRAY_T = "NUMBER_ARRAY_T";

	/**
	 * Definition of the Oracle type for an array of Strings, as generically
	 * required for arrays in prepared statements, callable statements, and
	 * results sets.
	 */
	public static final String STRING_ARRAY_T = "STRING_ARRAY_T";

	private final DBMappings _dbMappings = new DBMappings();

	/**
	 * Construct an instance of the Oracle DB plugin
	 */
	public OracleDB() {
		_dbMappings.registerTypeMapping("String",
				STRING_ARRAY_T,
				String.class);

		_dbMappings.registerTypeMapping("Integer",
				NUMBER_ARRAY_T,
				Integer.class);

		_dbMappings.registerTypeMapping("Long",
				NUMBER_ARRAY_T,
				Long.class);
	}

	/**
	 * Primitive int and long share the mappings of their wrapper classes. DBO subclasses are
	 * registered on first use, and any other type throws IllegalArgumentException.
	 */
	private <T> DBTypeMapping<T> getMapping(final Class<T> type) {
		if (type.equals(String.class)) {
			//hard-coded - defaults to STRING_ARRAY_T
			return (DBTypeMapping<T>)_dbMappings.getMapping(String.class);
		}

		if (type.equals(Integer.TYPE) || type.equals(Integer.class)) {
			//hard-coded - defaults to NUMBER_ARRAY_T
			return (DBTypeMapping<T>)_dbMappings.getMapping(Integer.class);
		}

		if (type.equals(Long.TYPE) || type.equals(Long.class)) {
			//hard-coded - defaults to NUMBER_ARRAY_T
			return (DBTypeMapping<T>)_dbMappings.getMapping(Long.class);
		}

		if (Utils.isSubClassOrInterfaceOf(type, DBO.class)) {
			//registered on demand
			return (DBTypeMapping<T>)_dbMappings.registerTypeMapping((Class)type);
		}

		throw new IllegalArgumentException("cannot use type " + type.getName());
	}

	/**
	 * Checks, whether the cause for an Exception is a unique constraint
	 * violation error. Consider using isConstraintViolated() if the unique
	 * constraint name is known.
	 * @param e the exception
	 * @return true, if the cause is an Oracle unique constraint violation,
	 *         otherwise false.
	 */
	public boolean isUniqueConstraintViolated(Throwable e) {
		// The cause chain is walked down to the first SQLException and only that one is judged;
		// its own causes are not examined. e must not be null.
		if (e instanceof SQLException) {
			return ((SQLException)e).getErrorCode() == ORA_UNIQUE_CV;
		} else if (e.getCause() != null) {
			return isUniqueConstraintViolated(e.getCause());
		}

		return false;
	}

	/**
	 * Determines whether a particular constraint was violated by a
	 * particular SQL exception. The constraint must be specified by its
	 * plain name; the schema name is not needed. While this should
	 * be unique (Oracle unique key names are global across an entire schema),
	 * there's no gurantee that this is always true.
	 * @param ex the SQL exception to examine for the constraint
	 * violation
	 * @param constraintName the name of the constraint to check
	 * @return true, if the exception is caused by violation of the specified
	 *         constraint
	 */
	public boolean isConstraintViolated(final SQLException ex,
			final String constraintName) {
		final int errorCode = ex.getErrorCode();

		if (errorCode != ORA_UNIQUE_CV && errorCode != ORA_CANNOT_INSERT_NULL_CV
				&& errorCode != ORA_CHECK_CV
				&& errorCode != ORA_INTEGRITY_PARENT_KEY_CV
				&& errorCode != ORA_INTEGRITY_CHILD_RECORD_CV) {
			// Error codes in 20001..20999 are the application-error range raised from stored
			// procedures. They pass this check too, so their message must carry the same ".NAME)"
			// form to match.
			if (errorCode < ORA_LEO_APP_ERROR_MIN
					|| errorCode > ORA_LEO_APP_ERROR_MAX) {
				return false;
			}
		}

		//match description strings for keys
		//schema name can be omitted
		final String msg = ex.getMessage();
		// The constraint name is matched as ".NAME)" so that the schema prefix can be omitted. For
		// example, "pk_orders" becomes ".PK_ORDERS)", which matches "unique constraint
		// (APP.PK_ORDERS) violated". It is upper-cased because Oracle reports unquoted identifiers
		// in upper case.
		final StringBuilder sb = new StringBuilder(".");
		sb.append(constraintName.toUpperCase());
		sb.append(")");
		return msg.contains(sb.toString());
	}

	/**
	 * Determines, which of the specified constraints (if any) was
	 * violated by a particular SQL exception. The constraint must be
	 * specified by its plain name; the schema name is not needed.
	 * While this should be unique (Oracle unique key names are global across an
	 * entire schema), there's no gurantee that this is always true.
	 * @param ex the SQL exception to examine for constraint violation(s)
	 * @param constraintNames the names of the constraints to check
	 * @return the name of the violated constraint (if any); if the SQL
	 *         exception was not caused by one of these constraints, null
	 *         is returned;
	 */
	public String isConstraintViolated(final SQLException ex,
			final String[] constraintNames) {
		final int errorCode = ex.getErrorCode();

		// if the error is one of the following, then we suppose to have the
		// constraint name in the following
		// form: ".constraint_name)". This is Oracle specific, because Oracle
		// does not (unless
		// asked to) give the exact table on which the constaint is failed for,
		// it only gives the constraint
		// name
		if (errorCode != ORA_UNIQUE_CV && errorCode != ORA_CHECK_CV
				&& errorCode != ORA_INTEGRITY_PARENT_KEY_CV
				&& errorCode != ORA_INTEGRITY_CHILD_RECORD_CV) {
			if (errorCode < ORA_LEO_APP_ERROR_MIN
					|| errorCode > ORA_LEO_APP_ERROR_MAX) {
				return null;
			}
		}

		//match description strings for keys
		//schema name can be omitted
		final String msg = ex.getMessage();
		// The first matching name in array order is returned. An empty array always yields null.
		for (final String constraintName : constraintNames) {
			final StringBuilder sb = new StringBuilder(".");
			sb.append(constraintName.toUpperCase());
			sb.append(")");
			if (msg.indexOf(sb.toString()) != -1) {
				return constraintName;
			}
		}
		// @todo: we cannot throw an firendlier exception like
		// DuplicateRecordException because we have not more information to
		// compose a usable exception; for later: maybe we can put the sql
		// statement in the where clause of the exception?
		return null;
	}

	/**
	 * Checks if this exception is caused when trying to insert a null value in
	 * a column that has a not null constraint, or a value too large for
	 * its column.
	 * @param ex the SQL exception to examine for table column constraint
	 * violation(s)
	 * @param tableColumnName the name of the table and the column to check
	 * @return true, if a too large value was inserted, or if a null value
	 *         was inserted into the specified column
	 */
	public boolean isColumnConstraintViolated(final SQLException ex,
			final String tableColumnName) {
		final int errorCode = ex.getErrorCode();

		
		if (errorCode != ORA_CANNOT_INSERT_NULL_CV && errorCode != ORA_INSERTED_VALUE_TOO_LARGE_CV) {
			return false;
		}

		
		// ORA-01401 returns true for any column name, because only ORA-01400 is checked against
		// the column.
		if (errorCode == ORA_INSERTED_VALUE_TOO_LARGE_CV) {
			return true;
		}
		
		// @todo: we cannot throw an firendlier exception like DuplicateRecordException
		// because we have not more information to compose a usable exception;
		// for later: maybe we can put the sql statement in the where clause of
		// the exception?
		final String msg = ex.getMessage();
		// The name is wrapped as ."NAME") and matched against the last quoted part of the message.
		// For example, "status" becomes ."STATUS").
		final StringBuilder sb = new StringBuilder();
		sb.append(".\"").append(tableColumnName.toUpperCase()).append("\")");
		return msg.contains(sb.toString());
	}

	/**
	 * Checks if this exception is caused when trying to insert a null value in
	 * a column that has a not null constraint, or a value too large for
	 * its column.
	 * @param ex the exception to examine for table column constraint
	 * violation(s)
	 * @param tableColumnName the name of the table and the column to check
	 * @return true, if a too large value was inserted, or if a null value
	 *         was inserted into the specified column
	 */
	public boolean isColumnConstraintViolated(final TransactionException ex,
			final String tableColumnName) {
		final Throwable cause = ex.getCause();

		// Only the direct cause is inspected. Unlike isConstraintViolated, a SQLException wrapped
		// in DataIntegrityViolationException is not unwrapped here and gives false.
		if (cause instanceof SQLException) {
			final SQLException sqle = (SQLException)cause;
			return isColumnConstraintViolated(sqle, tableColumnName);
		}

		return false;
	}

	/**
	 * Determines whether a particular constraint was violated by the
	 * SQL exception causing a transaction exception. The constraint must be
	 * specified by its plain name; the schema name is not needed.
	 * TODO: probably we should get also the owner, but only if we think it to
	 * be important, because to check all possible owners seems to be more
	 * complicated (we have to inspect all schemas for a constraint name?)
	 * @param ex the exception to examine for constraint violations
	 * @param constraintName the name of the constraint to check
	 *
	 * @return true, if the exception is caused by violation of the specified
	 *         constraint
	 */
	public boolean isConstraintViolated(final TransactionException ex,
			final String constraintName) {
		// analyze the exception path and try to obtain the constraint name out
		// of the message
		Throwable cause = ex.getCause();

		// if the getCause results a SQLException wrapped in a
		// DataIntegrityViolationException (which was introduced by Spring), get
		// the cause of this exception onemore time.
		if (cause instanceof DataIntegrityViolationException) {
			cause = cause.getCause();
		}

		// if the cause is the expected SQLException, use the recommended method
		// to resolve constraint violations
		if (cause instanceof SQLException) {
			final SQLException sqle = (SQLException)cause;
			return isConstraintViolated(sqle, constraintName);
		}

		return false;
	}

	/**
	 * Determines, which of the specified constraints (if any) was
	 * violated by the SQL exception causing a transaction exception. The
	 * constraint must be specified by its plain name; the schema name is
	 * not needed.
	 *
	 * @param ex the exception to examine for constraint violations
	 * @param constraintNames the names of the constraint to check
	 *
	 * @return the name of the violated constraint, or null if none was violated
	 */
	public String isConstraintViolated(final TransactionException ex,
			final String[] constraintNames) {
		// analyze the exception path and try to obtain the constraint name out
		// of the message
		Throwable cause = ex.getCause();

		// if the getCause results a SQLException wrapped in a
		// DataIntegrityViolationException (which was introduced by Spring), get
		// the cause of this exception onemore time.
		if (cause instanceof DataIntegrityViolationException) {
			cause = cause.getCause();
		}

		// if the cause is the expected SQLException, use the recommended method
		// to resolve constraint violations
		if (cause instanceof SQLException) {
			final SQLException sqle = (SQLException)cause;
			return isConstraintViolated(sqle, constraintNames);
		}

		return null;
	}

	@Override
	protected Sequence.SequenceException handleSQLException(
			final Object key,
			final SQLException ex)
	throws Sequence.SequenceException {
		//Handle a SQLException occurring while fetching a sequence value
		//The passed-in key will be used to to raise a Sequen...Exception
		//A derived class may override this method.
		final int errorCode = ex.getErrorCode();

		// Both codes mean the key did not name a usable sequence. A key that is not a valid
		// identifier, such as "my seq", makes "select my seq.nextval from dual" fail with
		// ORA-00923. This method never returns normally.
		switch (errorCode) {
		case ORA_SEQUENCE_NOT_EXIST:
		case ORA_FROM_KEYWORD_NOT_FOUND_WHERE_EXPECTED:
			throw new Sequence.InvalidKeyException(key);

		default:
			throw new Sequence.SequenceException(ex);
		}
	}

	@Override
	protected String getSql(final Object key) throws Sequence.InvalidKeyException {
		final StringBuilder sb = new StringBuilder("select ");
		// The key is inserted unquoted, so its toString() must be a plain sequence name,
		// optionally prefixed with a schema.
		sb.append(key.toString());
		sb.append(".nextval from dual");
		return sb.toString();
	}

	@Override
	protected String getIncrementSql(final Object key) throws Sequence.InvalidKeyException {
		final StringBuilder sb = new StringBuilder("select INCREMENT_BY from user_sequences where SEQUENCE_NAME='");
		// The name is upper-cased because user_sequences stores unquoted names in upper case. Only
		// sequences owned by the current user are found.
		sb.append(key.toString().toUpperCase());
		sb.append("'");
		return sb.toString();
	}

	/**
	 * Register the specified stored procedure parameter of type Boolean as
	 * CHAR.
	 * @param stmt the stored procedure
	 * @param idx the index of the (OUT) parameter, starting with 1
	 * @return the index of the registered parameter, starting with 1
	 * @throws SQLException
	 */
	public int registerBooleanOutParameter(final CallableStatement stmt, final int idx)
	throws SQLException {
		// Booleans travel as CHAR, so the caller must map the returned character to true or false.
		stmt.registerOutParameter(idx, Types.CHAR);
		return idx;
	}

	public int registerIntOutParameter(final CallableStatement stmt, final int idx)
	throws SQLException {
		stmt.registerOutParameter(idx, Types.INTEGER);
		return idx;
	}

	public <T> int registerObjectOutParameter(
			final CallableStatement stmt,
			final int idx,
			final Class<T> mappingType)
	throws SQLException {
		// The STRUCT type name comes from the mapping, so mappingType must be accepted by
		// getMapping.
		stmt.registerOutParameter(idx,
								  Types.STRUCT,
								  getMapping(mappingType).getTypeName());
		return idx;
	}

	/**
	 * Register the specified stored procedure parameter as ARRAY of the
	 * mapped type.
	 * @param stmt the stored procedure
	 * @param idx the index of the (OUT) parameter starting with 1
	 * @return the index of the registered parameter starting with 1
	 * @throws SQLException
	 */
	public <T> int registerArrayOutParameter(final CallableStatement stmt, final int idx,
			final Class<T> mappingType)
	throws SQLException {
		// Arrays use the mapping's array type name, so all numeric types share NUMBER_ARRAY_T.
		stmt.registerOutParameter(idx,
								  Types.ARRAY,
								  getMapping(mappingType).getArrayTypeName());
		return idx;
	}

	/**
	 * Gets the SQL query to use for pinging this database implementation.
	 * @return a SQL statement that may be used for 'pinging' the database
	 */
	@Override
	protected String getPingQuery() {
		return "SELECT 1 FROM dual";
	}

	/**
	 * Reads an array out parameter of a callable statement.
	 * <pre>
	 * NULL Array returns NULL here
	 * empty Array returns zero length array
	 * </pre>
	 */
	public <T> T[] getArray(final CallableStatement stmt, final int idx,
			final Class<T> mappingType)
	throws SQLException {
		final DBTypeMapping<T> mapping =
			getMapping(mappingType);

		return convertArray(stmt.getArray(idx),
				mapping.getType(),
				mapping.getMapping());
	}

	/**
	 * Reads an array column of a result set.
	 * <pre>
	 * NULL Array returns NULL here
	 * empty Array returns zero length array
	 * </pre>
	 */
	public <T> T[] getArray(final ResultSet rset, final int idx,
			final Class<T> mappingType)
	throws SQLException {
		final DBTypeMapping<T> mapping =
			getMapping(mappingType);

		return convertArray(rset.getArray(idx),
				mapping.getType(),
				mapping.getMapping());
	}

	/**
	 * Read arrays from an Oracle object including Oracle DBOs.
	 * <pre>
	 * NULL Array returns NULL here
	 * empty Array returns zero length array
	 * </pre>
	 */
	public <T> T[] getArray(final SQLInput stream, final Class<T> mappingType)
	throws SQLException {
		final DBTypeMapping<T> mapping =
			getMapping(mappingType);

		return convertArray(stream.readArray(),
				mapping.getType(),
				mapping.getMapping());
	}

	/**
	 * Gets the String array as a String without separator.
	 */
	public String getStringArrayAsString(final ResultSet rset, final int idx)
	throws SQLException {
		return getStringArrayAsString(rset, idx, null);
	}

	/**
	 * Gets the StringArray (String array) as a String (String object).
	 * @param rset the ResultSet containing the StringArray.
	 * @param idx the field position of the StringArray starting with 1.
	 * @param separator the separator sequence used between two Array Values
	 * 					while concatenating the String-Array values. If it is
	 * 					null, then no separator will be used
	 * @return the String-Array as String
	 * @throws SQLException
	 */
	public String getStringArrayAsString(final ResultSet rset, final int idx,
			final String separator)
	throws SQLException {
		// A NULL column gives null and an empty array gives "". Null elements are appended as the
		// text "null". For example, {"a","b"} with "," gives "a,b", and with a null separator
		// gives "ab".
		final String[] arr = getArray(rset, idx, String.class);

		if (arr == null) {
			return null;
		}

		if (arr.length == 0) {
			return "";
		}

		boolean first = true;
		final StringBuilder sb = new StringBuilder();

		for (final String str : arr) {
			if (!first && separator != null) {
				sb.append(separator);
			}

			first = false;
			sb.append(str);
		}

		return sb.toString();
	}

	/**
	 * Writes an array of objects, including Oracle DBOs, to an Oracle
	 * object stream.
	 */
	public <T> void writeArray(final SQLOutput stream, final T[] array)
	throws SQLException {
		final OracleSQLOutput out = (OracleSQLOutput)
			stream;
		// The ARRAY is built on the connection of the STRUCT being written. The stream must be an
		// OracleSQLOutput, otherwise the cast fails.
		final Connection db = out.getSTRUCT().getConnection();

		// The Oracle array type is chosen from the runtime component type of the Java array. For
		// example, String[] uses STRING_ARRAY_T and Integer[] uses NUMBER_ARRAY_T, while Object[]
		// throws IllegalArgumentException.
		final DBTypeMapping<?> mapping =
			getMapping(array.getClass().getComponentType());
		final ArrayDescriptor descriptor =
			ArrayDescriptor.createDescriptor(
				mapping.getArrayTypeName(),
				db);
		stream.writeArray(new ARRAY(descriptor, db, array));
	}

	/**
	 * Retrieves the value of column <code>idx</code> in ResultSet rs as an
	 * object of the specified class.<br>
	 * @param rs the result set
	 * @param idx the index of the column (must be greather than zero)
	 * @param mappingType the wrapper type to be used
	 * @return the record field as object
	 * @throws SQLException if something does not work as it should
	 */
	public <T> T getObject(final java.sql.ResultSet rs,
			final int idx, final Class<T> mappingType)
	throws SQLException {
		return (T)rs.getObject(idx, getMapping(mappingType).getMapping());
	}

	/**
	 * Retrieves the value of the named column as an object of the
	 * specified class.
	 */
	public <T> T getObject(final java.sql.ResultSet rs,
			final String columnName,
			final Class<T> mappingType)
	throws SQLException {
		return (T)rs.getObject(columnName,
				getMapping(mappingType).getMapping());
	}

	/**
	 * Retrieves the value of an out parameter as an object of the
	 * specified class.
	 */
	public <T> T getObject(final CallableStatement stmt, final int idx,
			final Class<T> mappingType)
	throws SQLException {
		return (T)stmt.getObject(idx, getMapping(mappingType).getMapping());
	}

	/**
	 * Sets an array parameter of the PreparedStatement at the index.
	 * @param pstmt the PreparedStatement
	 * @param index the index of the PreparedStatement
	 * @param array the Java array to pass as Oracle ARRAY
	 * @throws SQLException
	 */
	public void setArray(
			final PreparedStatement pstmt,
			final int index,
			final Object array)
	throws SQLException {
		// array must be a non-null Java array. Its component type picks the mapping, so int[] and
		// Integer[] both bind as NUMBER_ARRAY_T.
		setArray(pstmt, index, array, array.getClass().getComponentType());
	}

	private <T> void setArray(
			final PreparedStatement pstmt,
			final int index,
			final Object array,
			final Class<T> mappingType)
	throws SQLException {
		final DBTypeMapping<T> mapping =
			getMapping(mappingType);
		final Connection db = pstmt.getConnection();
		final ArrayDescriptor descriptor =
			ArrayDescriptor.createDescriptor(
				mapping.getArrayTypeName(),
				db);
		pstmt.setObject(index,
				new ARRAY(descriptor, db, array));
	}

	// ==== tool methods ====

	/**
	 * Convert Oracle Array to Java array of user defined type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] convertArray(
			final Array array,
			final Class<T> componentType,
			final Map<String, Class<?>> mapping)
	throws SQLException {
		if (array == null) {
			return null;
		}

		// getArray(mapping) uses the type map so that elements of DBO types come back as their
		// mapped Java classes.
		final Object[] tmp = (Object[])array.getArray(mapping);

		if (tmp == null) {
			return null;
		}

		// Oracle NUMBER elements arrive as BigDecimal, so Integer arrays are converted element by
		// element and null elements stay null. intValue() drops fractions, so 2.9 gives 2, and
		// values outside the int range wrap.
		if (componentType.equals(Integer.class)) {
			final Integer[] res = new Integer[tmp.length];

			for (int i = 0; i < tmp.length; i++) {
				final BigDecimal bd = (BigDecimal)tmp[i];

				if (bd == null) {
					res[i] = null;
				} else {
					res[i] = bd.intValue();
				}
			}

			return (T[])res;
		}

		if (componentType.equals(Long.class)) {
			final Long[] res = new Long[tmp.length];

			for (int i = 0; i < tmp.length; i++) {
				final BigDecimal bd = (BigDecimal)tmp[i];
				res[i] = (bd == null) ? null : Long.valueOf(bd.longValue());
			}

			return (T[])res;
		}

		// For every other type, the elements must already be instances of componentType, or
		// System.arraycopy throws ArrayStoreException.
		final T[] res = (T[])java.lang.reflect.Array.newInstance(componentType,
				tmp.length);
		System.arraycopy(tmp, 0, res, 0, tmp.length);

		return res;
	}

	/**
	 * Prepares a statement with a large fetch size for queries returning
	 * many rows.
	 */
	public PreparedStatement prepareLargeQueryStatement(final Connection db,
			final String sql)
	throws SQLException {
		final PreparedStatement ps = db.prepareStatement(sql);
		// Fetching up to 100000 rows per round trip saves trips on large results, but buffers that
		// many rows in memory.
		ps.setFetchSize(100000); // default is 10!

		return ps;
	}

	/**
	 * Determine the current time in milliseconds relative to
	 * January 1st, 1970 UTC, from the system clock of the database.
	 * @return the current time on the DB server
	 */
	public long currentTimeMillis() {
		long res = -1;

		try {
			res = getDBExecMgr()
			.execute(new DBExecCallback<Long>() {
				public Long doExecute(final DBExecContext dbExecContext)
				throws SQLException, TransactionException {
					long dbMillis = -1;
					final Connection db = dbExecContext.getDBConnection();
					final PreparedStatement stmt = db.prepareStatement("select sysdate from dual");

					try {
						final ResultSet rs = stmt.executeQuery();
						rs.next();
						// sysdate has no fractional seconds, so the result is always a whole
						// number of seconds in milliseconds.
						dbMillis = rs.getTimestamp(1).getTime();
					} finally {
						stmt.close();
					}

					return dbMillis;
				}
			})
			.longValue();
		} catch (TransactionException te) {
			throw new RuntimeException(te);
		}

		// -1 is the value left if the callback never assigned a result.
		if (res == -1) {
			throw new RuntimeException("couldn't determine current time");
		} else {
			return res;
		}
	}

	/** the alert monitors, keyed by condition name */
	private static final Hashtable<String, Monitor> callbacks = new Hashtable<String, Monitor>();

	/**
	 * This helper class has its own thread to wait for notifications for a
	 * single registered condition.
	 * @todo timeout, repetition time, and tx coord./session should be params!
	 */
	private class Monitor implements Runnable {
		private final String conditionName;
		private final ArrayList<DBNotifyRecipient> recipients;
		private boolean stopRequested;
		private boolean stopped;

		public Monitor(final String conditionName, final DBNotifyRecipient first) {
			this.conditionName = conditionName;
			recipients = new ArrayList<DBNotifyRecipient>();
			recipients.add(first);
		}

		public void run() {
			Transaction tx = null;

			try {
				tx = getTxMgr().requireTx();
			} catch (TransactionException e1) {
				throw new RuntimeException(e1);
			}

			try {
				final Connection db = tx.getDBConnection();
				final String registerSql = "{call DBMS_ALERT.REGISTER(?)}";
				final String unregisterSql = "{call DBMS_ALERT.REMOVE(?)}";
				CallableStatement cs = db.prepareCall(registerSql);

				try {
					cs.setString(1, conditionName);
					cs.execute();
				} finally {
					cs.close();
				}

				final String waitSql = "{call DBMS_ALERT.WAITONE(?, ?, ?, ?)}";
				cs = db.prepareCall(waitSql);

				try {
					cs.setString(1, conditionName);
					cs.registerOutParameter(2, Types.VARCHAR);
					cs.registerOutParameter(3, Types.INTEGER);
					cs.setInt(4, 2); // 2 sec timeout

					// The loop polls rather than blocking indefinitely: each WAITONE call returns
					// after at most 2 seconds, so stopRequested is rechecked at least that often.
					// Stopping a monitor can therefore take up to about 2 seconds.
					while (true) {
						synchronized (this) {
							if (stopRequested) {
								break;
							}
						}

						cs.execute();

						final int status = cs.getInt(3);

						// With DBMS_ALERT.WAITONE, status 0 means the alert was signalled and any
						// other status means the wait timed out. Recipients are called only on a
						// real alert.
						if (status == 0) {
							dispatch();
						}
					}
				} finally {
					cs.close();
				}

				cs = db.prepareCall(unregisterSql);

				try {
					cs.setString(1, conditionName);
					cs.execute();
				} finally {
					cs.close();
				}

				tx.commit();
			} catch (SQLException e) {
				log.error("Error during DBMS_ALERT processing", e);
			} catch (TransactionException e) {
				log.error("Error during DBMS_ALERT processing", e);
			} finally {
				try {
					tx.end();
				} catch (TransactionException e) {
					log.error("Error during DBMS_ALERT processing", e);
				}
			}

			synchronized (callbacks) {
				if (callbacks.get(conditionName) == this) {
					callbacks.remove(conditionName);
				}
			}

			// stopped is set only after the alert has been removed and the transaction has ended.
			// This means stop() returns only once the database side is cleaned up, including when
			// the loop ended with an error.
			synchronized (this) {
				stopped = true;
				notifyAll();
			}
		}

		private void dispatch() {
			final ArrayList rCopy;

			// The recipient list is copied under its lock and dispatched from the copy. Recipients
			// can then register or unregister during a notification without changing the list
			// being iterated and without holding the lock while callbacks run.
			synchronized (recipients) {
				rCopy = (ArrayList)recipients.clone();
			}

			final int size = rCopy.size();

			for (int i = 0; i < size; i++) {
				final DBNotifyRecipient recipient = (DBNotifyRecipient)rCopy.get(i);

				// Each recipient's failure is logged and swallowed, so one failing recipient
				// neither skips the others nor ends the monitor thread.
				try {
					recipient.receiveDBNotification(conditionName);
				} catch (Throwable e) {
					log.error("Exception in receiveDBNotification", e);
				}
			}
		}

		public void addRecipient(DBNotifyRecipient recipient) {
			synchronized (recipients) {
				if (!recipients.contains(recipient)) {
					recipients.add(recipient);
				}
			}
		}

		public void removeRecipient(DBNotifyRecipient recipient) {
			synchronized (recipients) {
				recipients.remove(recipient);
			}
		}

		public int getNumRecipients() {
			synchronized (recipients) {
				return recipients.size();
			}
		}

		public synchronized void stop() {
			stopRequested = true;

			// stop() blocks until run() has finished. An interrupt does not end the wait; it is
			// ignored and the wait resumes.
			while (!stopped) {
				try {
					wait();
				} catch (InterruptedException ie) {
					;
				}
			}
		}
	}

	/**
	 * Registers a recipient for receiving the specified alert, using the
	 * DBMS_ALERT Oracle package. The first recipient of a condition starts
	 * a monitor thread; a recipient is added only once per condition.
	 */
	public void registerCallback(String conditionName, DBNotifyRecipient recipient)
	throws SQLException {
		synchronized (callbacks) {
			Monitor monitor = callbacks.get(conditionName);

			// The first recipient for a condition creates the monitor and starts its thread, so a
			// monitor never starts with an empty list. Later recipients are added only if not
			// already present.
			if (monitor == null) {
				monitor = new Monitor(conditionName, recipient);
				callbacks.put(conditionName, monitor);

				final Thread thread = new Thread(monitor, "Oracle DB '"
						+ conditionName + "' alert");

				thread.start();
			} else {
				monitor.addRecipient(recipient);
			}
		}
	}

	/**
	 * Unregister this DBNotifyRecipient for the specified condition.
	 */
	public void unregisterCallback(String conditionName, DBNotifyRecipient recipient)
	throws SQLException {
		Monitor monitor;
		boolean stopMonitor = false;

		synchronized (callbacks) {
			monitor = callbacks.get(conditionName);

			if (monitor != null) {
				monitor.removeRecipient(recipient);

				// The monitor is removed from the map while still under the lock. A later
				// registerCallback for the same name then starts a fresh monitor instead of
				// reusing one that is about to stop.
				if (monitor.getNumRecipients() == 0) {
					callbacks.remove(conditionName);
					stopMonitor = true;
				}
			}
		}

		// stop() is called outside the callbacks lock because it waits for the monitor thread to
		// finish. Holding the lock would block every other register and unregister for that time.
		if (stopMonitor) {
			monitor.stop();
		}
	}

	public Session createJMSSession(Connection connection)
	throws JMSException {
		Session session = null;
		Exception failure = null;

		// unwrap filtering connections down to the driver connection
		while (connection instanceof FilterConnection) {
			connection = ((FilterConnection)connection).getFilteredConnection();
		}

		if (connection instanceof OracleConnection) {
			try {
				//the AQ connection factory is loaded by reflection
				final Class factoryClass = Class.forName(
						"oracle.jms.AQjmsQueueConnectionFactory");
				final Method method = factoryClass.getMethod("createQueueConnection",
						new Class[] { Connection.class });
				final QueueConnection qcx = (QueueConnection)method.invoke(null,
						new Object[] { connection });
				qcx.start();
				// The session is transacted, so its work is committed or rolled back through the
				// session.
				session = qcx.createSession(true, Session.SESSION_TRANSACTED);
			} catch (JMSException e2) {
				// JMSException is rethrown unchanged; only reflection and other failures fall
				// through to the unsupported case.
				throw e2;
			} catch (Exception e) {
				failure = e;
				if (log.isDebugEnabled()) {
					log.debug("could not create JMS connection ", e);
				}
			}
		}

		if (session != null) {
			return session;
		} else {
			throw new UnsupportedOperationException(
					"no JMS access from that JDBC connection", failure);
		}
	}

	public int registerCursorOutParameter(final CallableStatement stmt, final int idx)
	throws SQLException {
		stmt.registerOutParameter(idx, -10);

		return idx;
	}

	/**
	 * Registers an out parameter of type SYS.XMLTYPE.
	 * @todo verify which kind of (Oracle) XML parameters are supported
	 * @param stmt the stored procedure
	 * @param idx the index of the (OUT) parameter, starting with 1
	 * @return the index of the registered parameter
	 * @throws SQLException if the registration fails
	 */
	public int registerXmlOutParameter(final CallableStatement stmt, final int idx)
	throws SQLException {
		//registerOutParameter(int parameterIndex, int sqlType, String typeName)
		//type code (or JDBC type code) SQLXML
		//name of the SQL structured type OR element name if fully qualified XML schema
		stmt.registerOutParameter(idx, 2007, "SYS.XMLTYPE");

		return idx;
	}

	/**
	 * Sets an XML string as XMLType parameter.
	 * @param stmt the statement
	 * @param idx the index of the parameter, starting with 1
	 * @param xmlString the XML text, may be null
	 * @throws SQLException if the XMLType cannot be created or set
	 */
	public void setXml(final PreparedStatement stmt, final int idx,
			final String xmlString)
	throws SQLException {
		// A null string binds SQL NULL instead of an empty XML document.
		XMLType xmlType = (xmlString == null)
						  ? null
						  : XMLType.createXML(stmt.getConnection(), xmlString);
		stmt.setObject(idx, xmlType);
	}

	/**
	 * Writes an XML string as XMLType to an Oracle object stream.
	 * @param stream the Oracle object stream
	 * @param xmlString the XML text, may be null
	 * @throws SQLException if the XMLType cannot be created or written
	 */
	public void setXML(final SQLOutput stream, final String xmlString)
	throws SQLException {
		final OracleSQLOutput out = (OracleSQLOutput)stream;
		final Connection db = out.getSTRUCT().getJavaSqlConnection();

		XMLType xmlType = (xmlString == null)
						  ? null
						  : XMLType.createXML(db, xmlString);
		out.writeObject(xmlType);
	}

	/**
	 * Reads an XML column as data tree.
	 * @param rset the result set
	 * @param idx the index of the column, starting with 1
	 * @return the parsed XML, or null if the column is null
	 * @throws SQLException if the column cannot be read or parsed
	 */
	public DataTree getXml(final ResultSet rset, final int idx)
	throws SQLException {
		final Object o = rset.getObject(idx);
		final XMLType xmlType = getXMLType(o);

		if (xmlType == null) {
			return null;
		}

		// Parse errors are rethrown as SQLException carrying only their message.
		try {
			return DOMDataTree.create(xmlType.getStringVal());
		} catch (ParserConfigurationException e) {
			throw new SQLException(e.getMessage());
		} catch (SAXException e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Reads an XML column as string.
	 * @param rset the result set
	 * @param idx the index of the column, starting with 1
	 * @return the XML text, or null if the column is null
	 * @throws SQLException if the column cannot be read
	 */
	public String getXmlAsString(final ResultSet rset, final int idx)
	throws SQLException {
		// TODO: verify, that the type given to the prepared statement type registering is suppored, when there is some
		// xml type that provides the functionality of getClob
		return getXmlString(rset.getObject(idx));
	}

	public String getXmlAsString(final CallableStatement stmt, final int idx)
	throws SQLException {
		return getXmlString(stmt.getObject(idx));
	}

	public String getXmlAsString(final SQLInput stream)
	throws SQLException {
		return getXmlString(stream.readObject());
	}

	/**
	 * Converts an XML value read from the database to a string.
	 * @param o the value read from the database
	 * @return the XML text, or null if the value is null
	 * @throws SQLException if the value is no XML type
	 */
	private String getXmlString(final Object o)
	throws SQLException {
		final XMLType xmlType = getXMLType(o);

		return (xmlType == null)
			   ? null
			   : xmlType.getStringVal();
	}

	/**
	 * Converts a value read from the database to an XMLType.
	 * TODO: verify, that the type given to the prepared statement type registering is suppored, said the xml type that provides the functionality of getClob
	 */
	protected XMLType getXMLType(final Object o) throws SQLException {
		XMLType retXmlType = null;

		if (o != null) {
			if (o instanceof XMLType) {
				retXmlType = (XMLType)o;
			} else if (o instanceof OPAQUE) {
				final OPAQUE opaque = (OPAQUE)o;
				retXmlType = XMLType.createXML(opaque);
			} else {
				throw new SQLException("Cannot convert object to XMLType: "
					+ o.getClass().getName());
			}
		}
		return retXmlType;
	}

	/**
	 * Sets a string as CLOB parameter.
	 * Used to write the string to the database
	 *
	 * @throws SQLException if the statement is not an Oracle statement
	 */
	public void setClob(final PreparedStatement stmt, final int idx,
			final String str) throws SQLException {
		// This works only if an OraclePreparedStatement lies beneath any filter wrappers;
		// otherwise a SQLException is thrown.
		final OraclePreparedStatement oracleStmt = getOraclePreparedStatement(stmt);

		oracleStmt.setStringForClob(idx, str);
	}

	/**
	 * Retrieve an Oracle-specific PreparedStatement.
	 * The passed-in argument may be an OraclePreparedStatement itself,
	 * or a FilterCallableStatement or FilterPreparedStatement which has an
	 * inner OraclePreparedStatement; the latter are recursively resolved.
	 * @param stmt the JDBC statement
	 * @return an Oracle-specific prepared statement
	 * @throws java.sql.SQLException if a JDBC call raised an exception
	 */
	private OraclePreparedStatement getOraclePreparedStatement(
			final PreparedStatement stmt)
	throws SQLException {
		if (stmt instanceof OraclePreparedStatement) {
			return (OraclePreparedStatement)stmt;
		} else if (stmt instanceof FilterCallableStatement) {
			final CallableStatement tempStmt =
				((FilterCallableStatement)stmt).getFilteredCallableStatement();

			return getOraclePreparedStatement(tempStmt);
		} else if (stmt instanceof FilterPreparedStatement) {
			final PreparedStatement tempStmt =
				((FilterPreparedStatement)stmt).getFilteredPreparedStatement();

			return getOraclePreparedStatement(tempStmt);
		} else {
			throw new SQLException("Unable to get an Oracle-specific PreparedStatement:"
					+ " class=" + stmt.getClass().getName());
		}
	}

	public PreparedStatement batchSelect(
			final Connection conn,
			final String query,
			final int idxForArrayData,
			final Object arrayData) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public PreparedStatement batchSelect(
			final Connection conn,
			final String query,
			final int idxForArrayData,
			final Object arrayData,
			final int batchSize) throws SQLException {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * The input string will be checked wether it fits into a VARCHAR field's
	 * (max. 4000 bytes) memory. TODO: Not the chars are important, but, how
	 * many bytes are taken into the datastore/datatable.
	 * Reasons for not fitting into the memory can be
	 * <ul>
	 * <li> there are characters > 127, which take more than one byte
	 * </ul>
	 */
	public boolean isTextSuiteForVarchar(final String text) {
		int count = 0;

		// The count is the UTF-8 byte length: 1 byte up to 0x7F, 2 up to 0x7FF, 3 otherwise. The
		// loop stops once 4000 is exceeded. For example, 2000 "é" give 4000 bytes and fit, while
		// 1334 three-byte characters give 4002 and do not.
		for (int i = 0; (i < text.length()) && (count <= MAX_VARCHAR_LENGTH);
				i++) {
			final char ch = text.charAt(i);

			if (ch <= 0x007F) {
				count++;
			} else if (ch <= 0x07FF) {
				count += 2;
			} else {
				count += 3;
			}
		}

		if (count > MAX_VARCHAR_LENGTH) {
			return false;
		}

		return true;
	}

	public LobHandler getLobHandler() {
		return new OracleLobHandler();
	}

	/**
	 * The statement must resolve to an OraclePreparedStatement, as in setClob.
	 */
	public void defineColumnType(PreparedStatement ps, int idx, int type) throws SQLException {
		final OraclePreparedStatement oraclePs = getOraclePreparedStatement(ps);

		oraclePs.defineColumnType(idx, type);
	}
}
