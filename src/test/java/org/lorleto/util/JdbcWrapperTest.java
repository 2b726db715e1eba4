/*
 * Runs DebugConnection and the filter wrappers against an in-memory H2 database to check that
 * calls pass through to the driver and that DebugConnection writes timing entries to the log.
 * TestLog capture begins before any statement runs and ends in finally. The last assertions count
 * the debug entries under DebugConnection.MODULE, so each statement is routed either through the
 * timed wrappers or around them on purpose.
 */
package org.lorleto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.linkedin.util.testhelpers.log.TestLog;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class JdbcWrapperTest
{
  @Test
  public void debugConnectionTimesEveryStatementOverARealDatabase() throws Exception
  {
    Connection raw = DriverManager.getConnection("jdbc:h2:mem:wrappers");
    TestLog testLog = TestLog.instance();
    testLog.begin();
    try {
      DebugConnection conn = new DebugConnection(raw);
      // The wrapper hands back the exact connection it was built on.
      assertSame(raw, conn.getFilteredConnection());
      Statement st = conn.createStatement();
      assertTrue(st instanceof TimedStatement);
      st.executeUpdate("create table person(id int primary key, name varchar(20))");

      conn.setAutoCommit(false);
      PreparedStatement insert = conn.prepareStatement("insert into person values (?, ?)");
      for (int i = 1; i <= 3; i++) {
        insert.setInt(1, i);
        insert.setString(2, "p" + i);
        insert.addBatch();
      }
      // All three batched inserts are rolled back below, so the table ends up holding only the row
      // with id 7, and the count query later returns 1.
      assertEquals(3, insert.executeBatch().length);
      conn.rollback();
      insert.setInt(1, 7);
      insert.setString(2, "seven");
      // The same prepared statement is reused after the batch; this call is the single pstmt
      // executeUpdate entry counted at the end.
      assertEquals(1, insert.executeUpdate());
      conn.commit();
      conn.setAutoCommit(true);

      CallableStatement call = conn.prepareCall("select name from person where id = ?");
      call.setInt(1, 7);
      ResultSet rs = call.executeQuery();
      assertTrue(rs.next());
      assertEquals("seven", rs.getString(1));
      assertFalse(rs.next());

      // FilterResultSet wraps a result set from the timed statement; this query is the single stmt
      // executeQuery (String) entry counted below.
      ResultSet count = new FilterResultSet(st.executeQuery("select count(*) from person"));
      count.next();
      assertEquals(1, count.getInt(1));
      // a JDBC 4.1 getter and a JDBC 4 one reach the driver's result set
      assertEquals(Long.valueOf(1), count.getObject(1, Long.class));
      count.close();
      assertTrue(count.isClosed());

      // JDBC 4.1 methods reach the driver's statement
      st.closeOnCompletion();
      assertTrue(st.isCloseOnCompletion());
      // Built on raw, not on conn, so this executeUpdate is not timed and the pstmt count stays at
      // one.
      PreparedStatement delete = new FilterPreparedStatement(raw.prepareStatement("delete from person where id = ?"));
      delete.setInt(1, 7);
      assertEquals(1, delete.executeUpdate());
      conn.close();
      // Closing the wrapper must close the driver connection underneath.
      assertTrue(raw.isClosed());

      // Exactly one commit is logged; the rollback does not match this text.
      assertEquals(1, testLog.getNumberOfDebugLogEntriesMatchingCriteria(DebugConnection.MODULE, "=> commit: ", null));
      assertEquals(1, testLog.getNumberOfDebugLogEntriesMatchingCriteria(DebugConnection.MODULE,
          "(pstmt) executeUpdate Took", null));
      assertEquals(1, testLog.getNumberOfDebugLogEntriesMatchingCriteria(DebugConnection.MODULE,
          "(stmt) executeQuery (String) Took", null));
    } finally {
      testLog.end();
    }
  }
}
