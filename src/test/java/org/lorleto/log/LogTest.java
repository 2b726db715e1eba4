/*
 * Checks that Log calls reach whichever backend factory is installed: a print-stream factory that
 * prints only enabled levels, JDK logging, and the TestLog capture. The first two tests swap the
 * global factory through Log.setFactory and put back the returned previous one in a finally block,
 * so later tests see the original backend. The third test instead relies on TestLog capturing
 * calls made through a logger created before capture began.
 */
package org.lorleto.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.linkedin.util.testhelpers.log.TestLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class LogTest
{
  /**
   * Created when the class loads, before any test begins TestLog capture; the third test checks
   * that calls through this already-held logger are still captured.
   */
  private static final Log HELD = Log.getLog("LogTest.held");

  @Test
  public void printStreamFactoryWritesOnlyEnabledLevels()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStreamLogFactory factory = new PrintStreamLogFactory(new PrintStream(out, true));
    // setFactory returns the factory it replaces, which the finally block restores.
    LogFactory previous = Log.setFactory(factory);
    try {
      Log log = Log.getLog("ps");
      // Debug is off at first, so this message must not reach the stream; after enable(DEBUG) the
      // same Log object reports debug as on without being fetched again.
      log.debug("hidden");
      log.info("shown");
      factory.enable(Level.DEBUG);
      assertTrue(log.isDebugEnabled());
      log.debug("now shown");
      String text = out.toString();
      assertFalse(text.contains("hidden"));
      assertTrue(text.contains("[INFO]: ps | shown"));
      assertTrue(text.contains("[DEBUG]: ps | now shown"));
    } finally {
      Log.setFactory(previous);
    }
  }

  @Test
  public void jdkFactoryReachesJdkLogging()
  {
    // With DEFAULT_PROPERTIES the assertions expect INFO as the threshold: debug yields no record,
    // warn maps to WARNING and fatal to SEVERE, giving two records.
    LogFactory previous = Log.setFactory(new JDKLogFactory(JDKLogFactory.DEFAULT_PROPERTIES));
    final List<LogRecord> records = new ArrayList<LogRecord>();
    Logger logger = Logger.getLogger("LogTest.jdk");
    Handler handler = new Handler() {
      public void publish(LogRecord record) { records.add(record); }
      public void flush() { }
      public void close() { }
    };
    // The handler is attached to the JDK logger of the same name so that records can be counted,
    // and it is removed in finally.
    logger.addHandler(handler);
    try {
      Log log = Log.getLog("LogTest.jdk");
      log.debug("below INFO");
      log.warn("careful");
      log.fatal("fatal");
      assertEquals(2, records.size());
      assertEquals(java.util.logging.Level.WARNING, records.get(0).getLevel());
      assertEquals("careful", records.get(0).getMessage());
      assertEquals(java.util.logging.Level.SEVERE, records.get(1).getLevel());
    } finally {
      logger.removeHandler(handler);
      Log.setFactory(previous);
    }
  }

  @Test
  public void testLogCapturesLoggerHeldBeforeSwap()
  {
    TestLog testLog = TestLog.instance();
    testLog.begin();
    try {
      HELD.error("boom", new IOException("disk"));
      HELD.info("fine");
      assertTrue(testLog.hasErrorLogEntryMatchingCriteria("LogTest.held", "boom", Exception.class));
      assertEquals(0, testLog.getNumberOfErrorLogEntriesMatchingCriteria(null, "fine", null));
      testLog.clear();
      // After clear, a minimum of WARN means only the warn call is recorded, so exactly one event
      // remains.
      testLog.setMinLevel(Level.WARN);
      HELD.debug("d");
      HELD.info("i");
      HELD.warn("w");
      assertEquals(1, testLog.getLogEvents().size());
    } finally {
      testLog.end();
    }
  }
}
