/*
 * Registers the open MBean wrappers for TaskStatisticsImpl and ThreadPoolExecutor and drives them
 * through the JMX interface. The statistics run on a hand-advanced clock, so the durations
 * reported through TabularData rows are exact. The executor bean is built from a name alone, has
 * its executor set before init, and is then read and invoked directly.
 */
package org.lorleto.util.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

import org.junit.Test;
import org.lorleto.util.clock.BaseClock;
import org.lorleto.util.clock.TaskStatisticsImpl;
import org.lorleto.util.clock.TaskStatisticsMBean;
import org.lorleto.util.concurrent.ThreadPoolExecutorMBean;

public class OpenMBeanTest
{
  @Test
  public void platformServerReadsAndInvokesTheExposedMembers() throws Exception
  {
    // A one-element array lets the anonymous clock read a time that the test advances.
    final long[] now = { 0 };
    // The first argument, 10, is reported back as the AverageValueCount attribute.
    TaskStatisticsImpl stats = new TaskStatisticsImpl(10, new BaseClock() {
      public long currentTimeMillis() { return now[0]; }
    });
    stats.startTask("load");
    now[0] += 40;
    stats.startTask("load");
    now[0] += 20;
    // Time advanced by 40 and then 20, so stop happens at 60. Passing an exception records the run
    // as an error, and the row below shows count 2, total 60, average 30 and one error.
    stats.stop(new RuntimeException());

    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    // A fixed name on the shared platform server, so the finally block must unregister it for
    // later runs.
    ObjectName name = new ObjectName("org.lorleto.test:type=TaskStatistics");
    server.registerMBean(new TaskStatisticsMBean(stats), name);
    try {
      MBeanInfo info = server.getMBeanInfo(name);
      assertEquals("Timed task info", info.getDescription());
      assertEquals(3, info.getAttributes().length);
      assertEquals(10, server.getAttribute(name, "AverageValueCount"));
      // TaskInfo is a table indexed by task name, so the row for load is fetched with a
      // one-element key.
      CompositeData row = ((TabularData) server.getAttribute(name, "TaskInfo")).get(new Object[] { "load" });
      assertEquals(2, row.get("count"));
      assertEquals(60L, row.get("total"));
      assertEquals(30L, row.get("average"));
      assertEquals(1, row.get("errors"));
      try {
        // Setting an attribute the bean does not expose is refused with
        // AttributeNotFoundException.
        server.setAttribute(name, new Attribute("Unknown", 1));
        fail();
      } catch (AttributeNotFoundException e) {
        // only exposed members are reachable
      }
      // reset is invoked with an empty signature and clears every task row.
      server.invoke(name, "reset", new Object[0], new String[0]);
      assertTrue(((TabularData) server.getAttribute(name, "TaskInfo")).isEmpty());
    } finally {
      server.unregisterMBean(name);
    }
  }

  @Test
  public void anExecutorBeanMadeFromADescriptionReadsTheExecutorSetLater() throws Exception
  {
    ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    ThreadPoolExecutorMBean bean = new ThreadPoolExecutorMBean("pool");
    bean.setExecutor(pool);
    // The executor is attached before init, and the attribute read below reflects the pool's
    // settings.
    bean.init();
    assertEquals(2, bean.getAttribute("corePoolSize"));
    // The signature names the primitive int, and the change is visible on the executor itself.
    bean.invoke("setCorePoolSize", new Object[] { 3 }, new String[] { "int" });
    assertEquals(3, pool.getCorePoolSize());
    pool.shutdown();
  }
}
