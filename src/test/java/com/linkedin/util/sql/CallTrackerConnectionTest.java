/*
 * Tests that CallTrackerConnection reports each statement execution on a wrapped JDBC connection
 * to a CallTrackerImpl. The test covers plain, prepared and callable statements and one failing
 * query, then checks the tracker's totals. Starts count 4, one per execute. Errors count 1, from
 * the missing table. Concurrency is back at 0, so the failed call was ended too.
 */
package com.linkedin.util.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.Test;
import org.lorleto.util.sql.SqlTestDB;

import com.linkedin.util.CallTrackerImpl;

public class CallTrackerConnectionTest
{
  @Test
  public void everyExecuteIsTrackedAndFailuresCountAsErrors() throws Exception
  {
    // The procedure sets its OUT parameter to 7, which is read back at 475.
    SqlTestDB.exec("create or replace procedure calltracker_p(out x int) set x = 7");
    CallTrackerImpl tracker = new CallTrackerImpl(new CallTrackerImpl.Config());
    Connection c = new CallTrackerConnection(DriverManager.getConnection(SqlTestDB.url("")), tracker);
    try {
      c.createStatement().execute("select 1");
      PreparedStatement ps = c.prepareStatement("select ? * 2");
      ps.setInt(1, 21);
      ResultSet rs = ps.executeQuery();
      rs.next();
      // 21 * 2 = 42 shows the bound parameter passed through the wrapper.
      assertEquals(42, rs.getInt(1));
      CallableStatement cs = c.prepareCall("{call calltracker_p(?)}");
      cs.registerOutParameter(1, Types.INTEGER);
      cs.execute();
      assertEquals(7, cs.getInt(1));
      try {
        c.prepareStatement("select * from calltracker_missing").executeQuery();
        fail("query on a missing table");
      }
      catch (SQLException expected) {
      }
      // select 1, the prepared query, the procedure call and the failing query make 4 starts.
      assertEquals(4, tracker.getCurrentCallStartCountTotal());
      assertEquals(1, tracker.getCurrentErrorCountTotal());
      assertEquals(0, tracker.getCurrentConcurrency());
    }
    finally {
      // Closed in finally so the test database connection is released even when an assertion
      // fails.
      c.close();
    }
  }
}
