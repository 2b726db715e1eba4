package org.lorleto.util.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.lorleto.util.tx.TransactionManager;
import org.lorleto.util.tx.TransactionWithPoolFactory;

/**
 * The MariaDB the SQL tests run on (.ci/run starts it). Another server: -Dsql.test.url,
 * -Dsql.test.user and -Dsql.test.password.
 */
public final class SqlTestDB
{
  public static final String DRIVER = "com.mysql.cj.jdbc.Driver";

  /** The JDBC URL with the credentials as parameters (JDBCDataSource connects by URL alone), then extra ones. */
  public static String url(String extra)
  {
    String url = System.getProperty("sql.test.url", "jdbc:mysql://127.0.0.1:3306/lorleto_test");
    return url + (url.contains("?") ? "&" : "?") + "user=" + System.getProperty("sql.test.user", "lorleto") +
      "&password=" + System.getProperty("sql.test.password", "lorleto") + extra;
  }

  /** A pool as callers wire it: JDBCDataSource -> DBSource with MySqlDB -> DBPool. */
  public static DBPool pool(int maxConnections) throws Exception
  {
    DBPool.Config cnf = new DBPool.Config();
    cnf.setMaxConnections(maxConnections);
    cnf.setDBSource(new DBSource(new JDBCDataSource(DRIVER, url("")), new MySqlDB()));
    return new DBPool(cnf);
  }

  /** A pool of two, handed to TransactionManager.init through a TransactionWithPoolFactory. */
  public static DBPool initTxMgr() throws Exception
  {
    DBPool pool = pool(2);
    TransactionManager.init(new TransactionWithPoolFactory(pool, "", 5000), pool.getDBInterface());
    return pool;
  }

  /** Runs one statement on a connection of its own, each value bound to its ?. */
  public static void update(String sql, Object... values) throws SQLException
  {
    try (Connection c = DriverManager.getConnection(url("")); PreparedStatement ps = c.prepareStatement(sql)) {
      for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
      ps.executeUpdate();
    }
  }

  /** Runs statements (DDL) on a connection of its own. */
  public static void exec(String... sqls) throws SQLException
  {
    try (Connection c = DriverManager.getConnection(url("")); Statement st = c.createStatement()) {
      for (String sql : sqls) st.execute(sql);
    }
  }

  /** The first column of the first row of a query, read on a connection of its own, each value bound to its ?. */
  public static String query(String sql, Object... values) throws SQLException
  {
    try (Connection c = DriverManager.getConnection(url("")); PreparedStatement ps = c.prepareStatement(sql)) {
      for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next() ? rs.getString(1) : null;
      }
    }
  }

  private SqlTestDB()
  {
  }
}
