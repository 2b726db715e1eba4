/*
 * Exercises DBPool against the test database: a pool built from a nested config map, a capacity
 * limit that makes checkout time out, and how JDBCDataSource handles the JDBC driver it registers.
 * The first test reaches the pool through DataSourceWithPool wrapped in PsCachingDataSource, so
 * closing a Connection hands it back to the pool instead of closing it, and the pool's stats
 * counters show this. Each pool test shuts its pool down at the end. The driver test registers a
 * fresh driver instance again in finally, so later tests can still connect through DriverManager.
 */
package org.lorleto.util.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Collections;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.junit.Test;
import org.lorleto.util.ConfigFromMap;
import org.lorleto.util.TimeOutException;

import com.linkedin.util.sql.PsCachingDataSource;

public class DBPoolTest
{
  @Test
  public void poolFromConfigHandsConnectionsBackOnClose() throws Exception
  {
    Map<String, Object> dbInterface = new TreeMap<String, Object>();
    // The nested dbInterface config names the class to build, and the instanceof assertion below
    // shows createDBPool instantiates a MySqlDB from it.
    dbInterface.put("class", MySqlDB.class.getName());
    Map<String, Object> map = new TreeMap<String, Object>();
    map.put("maxConnections", "2");
    map.put("expirationDelay", "60000");
    map.put("driver", SqlTestDB.DRIVER);
    map.put("dbURL", SqlTestDB.url(""));
    map.put("dbInterface", new ConfigFromMap(dbInterface));
    DBPool pool = DBPool.createDBPool(new ConfigFromMap(map));
    assertTrue(pool.getDBInterface() instanceof MySqlDB);

    // Closing a connection from this data source returns it to the pool, which is why the pool
    // still holds one idle connection after the loop.
    DataSource ds = new PsCachingDataSource(new DataSourceWithPool(pool, 1000));
    for (int i = 0; i < 2; i++) {
      Connection c = ds.getConnection();
      PreparedStatement ps = c.prepareStatement("select ? + 1");
      // Round i binds 41 + i, so the query yields 42 + i: 42 in the first round and 43 in the
      // second.
      ps.setInt(1, 41 + i);
      ResultSet rs = ps.executeQuery();
      rs.next();
      assertEquals(42 + i, rs.getInt(1));
      // One connection is out while the statement runs, in both rounds.
      assertEquals(1, pool.getStats().getNumCheckedOutConns());
      c.close();
    }
    // both rounds used the one pooled connection, which is back in the pool
    assertEquals(1, pool.getStats().getNumConnsInPool());
    // The peak checked out at once stays 1, because each round closes its connection before the
    // next checkout.
    assertEquals(1, pool.getStats().getMaxCheckedOutConns());
    pool.shutdown();
  }

  @Test
  public void checkoutAtCapacityTimesOut() throws Exception
  {
    // A pool of one connection, so once the first checkout holds it a second checkout has to wait.
    DBPool pool = SqlTestDB.pool(1);
    Connection c = pool.checkout(1000);
    try {
      // Nothing is checked in during the 200 ms wait, so checkout throws TimeOutException instead
      // of returning.
      pool.checkout(200);
      fail("checked out past capacity");
    }
    catch (TimeOutException expected) {
    }
    pool.checkin(c);
    // After the checkin the single connection is free again, so the same 200 ms checkout succeeds.
    pool.checkin(pool.checkout(200));
    pool.shutdown();
  }

  @Test
  public void destroyDeregistersTheDriverItLoaded() throws Exception
  {
    // a fresh driver instance, which only this test's data sources use
    for (Driver d : Collections.list(DriverManager.getDrivers()))
      if (d.getClass().getName().equals(SqlTestDB.DRIVER))
        DriverManager.deregisterDriver(d);
    // Registering one new instance after removing every existing one of that class leaves a single
    // driver for the test to watch.
    DriverManager.registerDriver((Driver) Class.forName(SqlTestDB.DRIVER).getDeclaredConstructor().newInstance());
    try {
      // Two data sources on the same driver and URL, so destroying one can be checked while the
      // other still needs the driver.
      JDBCDataSource ds = new JDBCDataSource(SqlTestDB.DRIVER, SqlTestDB.url(""));
      JDBCDataSource other = new JDBCDataSource(SqlTestDB.DRIVER, SqlTestDB.url(""));
      ds.getConnection().close();
      // toString must not expose the password carried in the URL parameters.
      assertFalse(ds.toString().contains("password=lorleto"));
      ds.destroy();
      // the driver stays while another data source uses it
      other.getConnection().close();
      // Once the last data source using the driver is destroyed, the loop below must find no
      // registered driver of that class.
      other.destroy();
      for (Driver d : Collections.list(DriverManager.getDrivers()))
        assertFalse(d.getClass().getName().equals(SqlTestDB.DRIVER));
    }
    finally {
      // Runs whatever the outcome, because other tests open connections through DriverManager with
      // this driver.
      DriverManager.registerDriver((Driver) Class.forName(SqlTestDB.DRIVER).getDeclaredConstructor().newInstance());
    }
  }
}
