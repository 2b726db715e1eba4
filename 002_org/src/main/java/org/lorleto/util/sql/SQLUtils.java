package org.lorleto.util.sql;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.lorleto.util.Utils;
import org.lorleto.util.clock.Clock;
import org.lorleto.util.clock.ClockSingleton;
import org.lorleto.util.clock.OffsettedClock;
import org.lorleto.util.datatree.DataTree;
import org.lorleto.util.datatree.MapDataTree;
import org.lorleto.util.datatree.MutableDataTree;
import org.lorleto.util.datatree.serializers.DataSerializerDate;
import org.lorleto.util.enums.EnumCodec;
import org.lorleto.util.tx.ITransactionManager;
import org.lorleto.util.tx.TransactionException;
import org.lorleto.util.tx.TransactionManager;
import org.lorleto.util.tx.TxCallback;
import org.lorleto.util.tx.TxContext;

public class SQLUtils
{
  /**
   * This should be used by clients instead of the JDBC default method,
   * which returns the JVM "line.separator"
   */
  public static final String CLOB_LINE_SEPARATOR = "\n";

  /**
   * Return the time of the DB clock as a clock, taking the DB as reference
   * and evaluating an offset so that the behaviour is as if we queried the
   * time of the database.
   */
  public static Clock getDBClock()
    throws SQLException
  {
    // The commit runs only after the clock is built, and end() runs even if building it fails.
    Clock clock = null;
    Transaction tx = Transaction.begin();
    try
    {
      clock = OffsettedClock.createFromReference(tx.getDBInterface());
      tx.commit();
    }
    finally
    {
      tx.end();
    }
    return clock;
  }

  public static Clock getDBClock(ITransactionManager txMgr)
    throws TransactionException
  {
    // txMgr handles the transaction scope; the callback only builds the clock.
    return txMgr.executeInTx(new TxCallback<Clock>()
    {
      public Clock doInTransaction(TxContext txContext)
              throws SQLException, TransactionException
      {
        return OffsettedClock.createFromReference(txContext.getDBInterface());
      }
    });
  }

  /**
   * Return the time of the DB clock as a clock, taking the DB as reference
   * and evaluating an offset so that the behaviour is as if we queried the
   * time of the database.
   */
  public static Clock createDBClock(boolean registerAsSingleton)
    throws SQLException
  {
    Clock clock = getDBClock();
    if (registerAsSingleton)
    {
      ClockSingleton.setClock(clock);
    }
    return clock;
  }


  /**
   * Return all rows of a given table, as a list of DataTree
   * @param tableName The table name
   * @return A non null list of DataTrees or an empty list
   */
  public static List<DataTree> getAllRows(String tableName)
    throws TransactionException, SQLException
  {
    // An empty example produces no where clause, so every row is returned.
    return getRowsMatching(tableName, new MapDataTree());
  }

  /**
   * Return all the rows matching this exemple
   * @param tableName The table name
   * @param example An exemple of value fot that table, using database
   * column names as keys of the example
   * @return A non null list of DataTrees or an empty list
   */
  public static List<DataTree> getRowsMatching(String tableName, DataTree example)
    throws TransactionException, SQLException
  {
    List<DataTree> res = new ArrayList<DataTree>();
    // The names are iterated twice, once for the placeholders and once for binding. Both passes
    // must see the same order or the values land on the wrong columns.
    Collection<String> names = example.getNames();

    StringBuilder sql = new StringBuilder("select * from ");
    sql.append(tableName);

    if (!names.isEmpty())
    {
      sql.append(" where ");
    }

    boolean firstTime = true;
    for (String name : names)
    {
      if (firstTime)
      {
        firstTime = false;
      }
      else
      {
        sql.append(" and ");
      }

      // Example: names a and b on table t give "select * from t where a=? and b=?".
      sql.append(name).append("=?");
    }

    org.lorleto.util.tx.Transaction tx = TransactionManager.requireTx();
    try
    {
      Connection db = tx.getDBConnection();
      PreparedStatement stmt = db.prepareStatement(sql.toString());
      try
      {
        int i = 1;
        for (String name : names)
        {
          // Every value is bound as a string, whatever the column type.
          stmt.setString(i++, example.getString(name));
        }
        ResultSet rs = stmt.executeQuery();
        // Index 1 copies every column of each row.
        res = readRows(rs, 1);
      }
      finally
      {
        // Closing the statement also closes its ResultSet.
        stmt.close();
      }
      tx.commit();
    }
    finally
    {
      tx.end();
    }

    return res;
  }

  /**
   * Reads all remaining rows without closing rs. idx is the 1-based index of the first column
   * copied.
   */
  public static List<DataTree> readRows(ResultSet rs, int idx)
    throws SQLException
  {
    List<DataTree> res = new ArrayList<DataTree>();
    while (rs.next())
    {
      res.add(readRow(rs, idx));
    }

    return res;
  }

  public static DataTree readRow(ResultSet rs, int idx)
    throws SQLException
  {
    ResultSetMetaData metaData = rs.getMetaData();
    int count = metaData.getColumnCount();
    MutableDataTree row = new MapDataTree(EnumCodec.DB);
    // Columns before idx are skipped.
    for (int i = idx; i <= count; i++)
    {
      // Keys are lowercased column names, so lookups do not depend on the case the driver reports.
      String columnName = metaData.getColumnName(i).toLowerCase();
      // Timestamp columns go through the date serializer; all other types are stored as strings.
      if (metaData.getColumnType(i) == Types.TIMESTAMP)
      {
        Date date = rs.getTimestamp(i);
        // Null columns are left out of the tree rather than stored as null.
        if (date != null)
        {
          row.setValue(DataSerializerDate.instance, columnName, date);
        }
      }
      else
      {
        String value = rs.getString(i);
        if (value != null)
        {
          row.setValue(columnName, value);
        }
      }
    }

    return row;
  }

  /**
   * Return unique row matching the given example.
   * @param tableName The table name
   * @param example An exemple of value fot that table, using database
   * column names as keys of the example
   * @return If no row, a null is returned. If one row, there's no surprise
   * but if more than one, a SQLException is thrown.
   */
  public static DataTree getRowMatching(String tableName, DataTree example)
    throws TransactionException, SQLException
  {
    // Every matching row is fetched before the count is checked.
    List<DataTree> rowsMatching = getRowsMatching(tableName, example);
    if (rowsMatching.isEmpty())
    {
      return null;
    }

    if (rowsMatching.size() != 1)
    {
      throw new SQLException("more than 1 row matching the query " + tableName + " / " +  Utils.dumpDataTree(example));
    }

    return rowsMatching.get(0);
  }

  public static String getClobText(Clob clob)
    throws SQLException
  {
    if (clob == null)
    {
      return null;
    }

    StringBuilder sb = new StringBuilder();
    BufferedReader reader = new BufferedReader(clob.getCharacterStream());
    try
    {
      // The loop ends when read returns -1 at end of stream.
      int buffSize = 1000;
      char[] buff = new char[buffSize];
      int len = 0;
      while ((len = reader.read(buff, 0, buffSize)) > 0)
      {
        sb.append(buff, 0, len);
      }
    }
    catch (IOException e)
    {
      // The IOException is wrapped so callers only handle SQLException, and the cause is kept.
      SQLException sqle = new SQLException("Error reading Clob: " + e.getMessage());
      sqle.initCause(e);
      throw sqle;
    }
    finally
    {
      try
      {
        reader.close();
      }
      catch (IOException e)
      {
        // An exception thrown here replaces any exception already leaving the try block.
        SQLException sqle = new SQLException("Error closing Clob: " + e.getMessage());
        sqle.initCause(e);
        throw sqle;
      }

    }

    return sb.toString();
  }

  /**
   * Construct an in clause (Oracle syntax) for the given number of elements
   */
  public static String buildInClause(int numElements)
  {
    StringBuilder sb = new StringBuilder();
    appendInClause(sb, numElements);
    return sb.toString();
  }

  /**
   * Append an in clause (Oracle syntax) for the given number of elements
   */
  public static void appendInClause(StringBuilder sb, int numElements)
  {
    // Zero elements appends nothing, not "()", so callers must handle an empty list themselves.
    if (numElements == 0)
    {
      return;
    }

    sb.append('(');
    for (int i = 0; i < numElements; i++)
    {
      sb.append("?,");
    }

    // Each element adds "?,", so the trailing comma becomes the closing parenthesis: 3 gives
    // "(?,?,?)".
    sb.setCharAt(sb.length() - 1, ')');
  }

  /**
   * Append a "row in" clause (Oracle syntax) composed of the given number of
   * tuples of the given size : Exemple : (?,?),(?,?) etc etc
   * @param sb Buffer used to append the clause
   * @param tupleSize Size of each tuple
   * @param numElements Number of tuples defined
   */
  public static void appendInClause(StringBuilder sb, int tupleSize, int numElements)
  {
    // If either count is zero, nothing is appended.
    if (numElements == 0 || tupleSize == 0)
    {
      return;
    }

    // Example: tupleSize 2 and numElements 3 append "((?,?),(?,?),(?,?))".
    String tupleString = buildInClause(tupleSize);
    sb.append('(');
    for (int i = 0; i < numElements; i++)
    {
      sb.append(tupleString);
      sb.append(',');
    }

    sb.setCharAt(sb.length() - 1, ')');
  }

  /**
   * The exception is returned, not thrown, and carries cause.
   */
  public static SQLException createSQLEx(String msg, Throwable cause)
  {
    SQLException sqle = new SQLException(msg);
    sqle.initCause(cause);
    return sqle;
  }

  /**
   * Always throws, but flow analysis at call sites still expects a return or throw after the call.
   */
  public static void createAndThrowSQLEx(String msg, Throwable cause)
    throws SQLException
  {
    throw createSQLEx(msg, cause);
  }

  public enum ColumnListOp
  {
    SELECT_OP
  }


  /**
   * Concatenate an array of columns together, separated by a comma
   * @param columns An array of column names
   * @return A string of the form "<columns[0]>,<columns[1]>,..."
   */
  public static String columnList(String[] columns)
  {
    return columnList(columns, null, ColumnListOp.SELECT_OP);
  }

  /**
   * Concatenate an array of columns together, separated by a comma
   * prepending each column with the table alias
   * @param columns An array of column names
   * @return A string of the form "alias.<columns[0]>,alias.<columns[1]>,..."
   */
  public static String columnList(String[] columns, String alias)
  {
    return columnList(columns, alias, ColumnListOp.SELECT_OP);
  }

  public static String columnList(String[] columns, String alias, ColumnListOp op)
  {
    StringBuilder sb = new StringBuilder();
    // Example: columns {a,b} with alias t give "t.a,t.b"; a null alias gives "a,b"; an empty array
    // gives "".
    for (String column : columns)
    {
      if (sb.length() > 0)
      {
        sb.append(',');
      }
      if (alias != null)
      {
        sb.append(alias).append('.');
      }
      sb.append(column);
    }

    return sb.toString();
  }

  private SQLUtils()
  {
  }
}
