/*
 * Tests three test helpers in sequence. CallMonitor is a proxy that records calls and forwards
 * them to a target list. TestConfiguration layers a per-test properties file from config_dir over
 * the JVM's system properties. SecondBasedSettableClock keeps time in whole seconds. The config
 * step writes a temporary file and sets a system property, and both are undone in finally.
 */
package com.linkedin.util.testhelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.linkedin.util.testhelpers.reflect.CallMonitor;
import com.linkedin.util.testhelpers.reflect.MethodCall;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.lorleto.util.Config;
import org.lorleto.util.clock.Timespan;

public class TestHelpersTest
{
  @Test
  public void callsAreMonitoredConfigIsLayeredAndTheClockMovesInSeconds() throws Exception
  {
    List<String> target = new ArrayList<String>();
    @SuppressWarnings("unchecked")
    List<String> list = CallMonitor.createProxy(new CallMonitor(target), List.class);
    list.add("a");
    list.add("b");
    // The monitor is recovered from the proxy itself.
    CallMonitor monitor = CallMonitor.getCallMonitor(list);
    assertEquals(2, monitor.getCallsCount(List.class.getMethod("add", Object.class)));
    MethodCall first = monitor.getCalls().get(0);
    assertEquals("a", first.getArguments()[0]);
    // ArrayList.add returns true, and the recorded call keeps that value.
    assertEquals(Boolean.TRUE, first.getReturnValue());
    assertEquals(2, target.size());

    // nanoTime makes the folder name unique for each run.
    File dir = new File(System.getProperty("java.io.tmpdir"), "testconf-" + System.nanoTime());
    dir.mkdirs();
    File perTest = new File(dir, "MyTest.properties");
    FileWriter out = new FileWriter(perTest);
    out.write("db.url=jdbc:test\nuser.name=tester\n");
    out.close();
    // The file name, without .properties, is the name passed to getConfig.
    System.setProperty("config_dir", dir.getAbsolutePath());
    try
    {
      Config config = TestConfiguration.getConfig("MyTest");
      assertEquals("jdbc:test", config.getString("db.url"));
      assertEquals("tester", config.getString("user.name"));          // the file overrides JVM properties
      // Keys that the file does not set fall through to the JVM system properties.
      assertEquals(System.getProperty("java.version"), config.getString("java.version"));
      // "OtherTest" has no file, so db.url is missing and the default null is returned.
      assertNull(TestConfiguration.getConfig("OtherTest").getString("db.url", null));
    }
    finally
    {
      System.clearProperty("config_dir");
      perTest.delete();
      dir.delete();
    }

    SecondBasedSettableClock clock = new SecondBasedSettableClock(12345L);
    // 12345 ms is cut down to whole seconds: 12000.
    assertEquals(12000L, clock.currentTimeMillis());
    clock.addDuration(Timespan.parse("1m"));
    // 12000 + 60000 = 72000.
    assertEquals(72000L, clock.currentTimeMillis());
    try
    {
      // 1.5 s is not a whole number of seconds, so it is refused.
      clock.addDuration(Timespan.parse("1s500ms"));
      fail();
    }
    catch (IllegalArgumentException expected)
    {
    }
  }
}
