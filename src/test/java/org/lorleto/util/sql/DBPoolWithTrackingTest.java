/*
 * Checks the monitoring layers around DBPool. DBPoolWithTracking counts checkouts, connections and
 * errors and is read through the platform MBean server. ConnectionPoolWithLogging wraps a pool and
 * logs checkout timing through a call tracker. In the first test calls go from logged to tracked
 * to pool, so every checkout through the outer wrapper is also counted by the tracking layer. Each
 * test unregisters its MBean or ends the test log, and shuts the pool down, in finally, so the
 * JVM-wide server and log stay usable for other tests.
 */
package org.lorleto.util.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.sql.Connection;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.clock.SystemClock;
import org.lorleto.util.clock.Timespan;

import com.linkedin.util.CallTrackerImpl;
import com.linkedin.util.testhelpers.log.TestLog;

public class DBPoolWithTrackingTest
{
  @Test
  public void checkoutsAreCountedAndShownThroughTheMBean() throws Exception
  {
    DBPool pool = SqlTestDB.pool(2);
    // Tracking wraps the real pool under the name tracked, and the assertion on getPoolName below
    // shows the underlying pool ends up with that name too.
    DBPoolWithTracking tracked = new DBPoolWithTracking(pool, "tracked", true, true, SystemClock.instance(), true,
      Timespan.parse("1m"));
    ConnectionPool logged = new ConnectionPoolWithLogging(tracked, new CallTrackerImpl(new CallTrackerImpl.Config()), "tracked");
    ObjectName name = new ObjectName("org.lorleto.util.sql:type=DBPoolWithTracking,name=tracked");
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    // Registering under this ObjectName lets the attributes below be read by name, as a JMX client
    // would read them.
    server.registerMBean(tracked, name);
    try {
      Connection c = logged.checkout(1000);
      assertEquals(1, server.getAttribute(name, "NumberOfCheckedOutConnections"));
      logged.checkin(c);
      // A second checkout and checkin, made after the first connection came back, so concurrency
      // never exceeds 1.
      logged.checkin(logged.checkout());
      // Two checkouts reused one physical connection, so this 2 counts checkouts while the idle
      // connections in the pool stay at 1.
      assertEquals(2L, server.getAttribute(name, "NumberOfConnections"));
      assertEquals(1, server.getAttribute(name, "NumberOfIdleConnectionsInPool"));
      assertEquals(1, server.getAttribute(name, "MaximumConcurrency"));
      assertEquals("tracked", pool.getPoolName());
      // reset takes no arguments, hence the null parameter and signature arrays, and it zeroes the
      // counters.
      server.invoke(name, "reset", null, null);
      assertEquals(0L, server.getAttribute(name, "NumberOfConnections"));
    }
    finally {
      // Unregistering in finally keeps a failed test from leaving this name taken in the shared
      // server.
      server.unregisterMBean(name);
      pool.shutdown();
    }
  }

  @Test
  public void checkoutsAreTimedWhileDebugIsOnFromTheStart() throws Exception
  {
    DBPool pool = SqlTestDB.pool(1);
    TestLog testLog = TestLog.instance();
    testLog.begin();
    try {
      ConnectionPool logged = new ConnectionPoolWithLogging(pool,
        new CallTrackerImpl(Timespan.parse("50ms"), 100, SystemClock.instance()), "timed");
      // Six checkouts with a sleep after every second one span three intervals, and the roll-overs
      // are expected to log at least two debug entries tagged PoolName=timed.
      for (int i = 0; i < 6; i++) {
        logged.checkin(logged.checkout());
        if (i % 2 == 1) Thread.sleep(60); // two checkouts an interval: each later one rolls the last over
      }
      assertTrue(testLog.getNumberOfDebugLogEntriesMatchingCriteria(null, "PoolName=timed", null) >= 2);
    }
    finally {
      testLog.end();
      pool.shutdown();
    }
  }

  @Test
  public void aTimedOutCheckoutCountsAsAnError() throws Exception
  {
    DBPool pool = SqlTestDB.pool(1);
    // A pool of one under tracking; only the error count is checked, and only after the pool is
    // shut down.
    DBPoolWithTracking tracked = new DBPoolWithTracking(pool, "errors", true, false, SystemClock.instance(), false,
      Timespan.parse("1m"));
    Connection c = tracked.checkout();
    try {
      // With the only connection held, a 50 ms checkout times out, and the tracker records one
      // error while still passing the exception up.
      tracked.checkout(50);
      fail("checked out past capacity");
    }
    catch (TimeOutException expected) {
    }
    finally {
      tracked.checkin(c);
      pool.shutdown();
    }
    // Read after shutdown, so the count is kept by the tracking wrapper rather than the pool.
    assertEquals(1L, tracked.getNumberOfErrors());
  }
}
