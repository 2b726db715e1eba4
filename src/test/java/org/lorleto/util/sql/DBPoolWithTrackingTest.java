package org.lorleto.util.sql;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;
import java.sql.Connection;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;
import org.lorleto.util.clock.SystemClock;
import org.lorleto.util.clock.Timespan;

import com.linkedin.util.CallTrackerImpl;

public class DBPoolWithTrackingTest
{
  @Test
  public void checkoutsAreCountedAndShownThroughTheMBean() throws Exception
  {
    DBPool pool = SqlTestDB.pool(2);
    DBPoolWithTracking tracked = new DBPoolWithTracking(pool, "tracked", true, true, SystemClock.instance(), true,
      Timespan.parse("1m"));
    ConnectionPool logged = new ConnectionPoolWithLogging(tracked, new CallTrackerImpl(new CallTrackerImpl.Config()), "tracked");
    ObjectName name = new ObjectName("org.lorleto.util.sql:type=DBPoolWithTracking,name=tracked");
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    server.registerMBean(tracked, name);
    try {
      Connection c = logged.checkout(1000);
      assertEquals(1, server.getAttribute(name, "NumberOfCheckedOutConnections"));
      logged.checkin(c);
      logged.checkin(logged.checkout());
      assertEquals(2L, server.getAttribute(name, "NumberOfConnections"));
      assertEquals(1, server.getAttribute(name, "NumberOfIdleConnectionsInPool"));
      assertEquals(1, server.getAttribute(name, "MaximumConcurrency"));
      assertEquals("tracked", pool.getPoolName());
      server.invoke(name, "reset", null, null);
      assertEquals(0L, server.getAttribute(name, "NumberOfConnections"));
    }
    finally {
      server.unregisterMBean(name);
      pool.shutdown();
    }
  }
}
