/*
 * Covers clocks that can be offset or installed globally, date helpers, a task timer, and timing
 * proxies with their MBean statistics. StepClock's time moves only when a test changes its now
 * field, which makes elapsed times exact. Tests that replace the global clock or the default time
 * zone put the previous value back in finally.
 */
package org.lorleto.util.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

import org.junit.Test;

public class ClockTest
{
  static class StepClock extends BaseClock
  {
    long now = 1000000L;
    public long currentTimeMillis() { return now; }
  }

  @Test
  public void clocksTimersAndTimedProxies() throws Exception
  {
    StepClock step = new StepClock();
    // Using the same clock as its own reference gives an offset of zero.
    OffsettedClock offsetted = OffsettedClock.createFromReference(step, step);
    assertEquals(0, offsetted.getOffset());
    Clock tomorrow = new OffsettedClock(step, Clock.DAY_IN_MS);
    // The expected value shows DAY_IN_MS as 86,400,000 ms.
    assertEquals(step.now + 86400000L, tomorrow.currentDate().getTime());
    Clock previous = ClockSingleton.getClock();
    ClockSingleton.setClock(tomorrow);
    try {
      assertEquals(step.now + 86400000L, ClockSingleton.currentTimeMillis());
      // The global clock now runs a day ahead, so step.now already counts as past.
      assertTrue(ClockUtils.isExpired(ClockSingleton.getClock(), step.now));
    } finally {
      ClockSingleton.setClock(previous);
    }
    assertTrue(Math.abs(SystemClock.instance().currentTimeMillis() - System.currentTimeMillis()) < 1000);
    // Times 1000 ms apart are within 2 s; 3000 ms apart are not.
    assertTrue(ClockUtils.isDateWithin(step.now - 1000, step.now, Timespan.parse("2s")));
    assertFalse(ClockUtils.isDateWithin(step.now - 3000, step.now, Timespan.parse("2s")));

    Calendar c = new GregorianCalendar(2020, Calendar.MARCH, 5, 10, 35, 20);
    // Truncating to DAY clears the hour, minute and second, leaving midnight of March 5.
    ClockUtils.truncateTo(c, Timespan.TimeUnit.DAY);
    assertEquals(new GregorianCalendar(2020, Calendar.MARCH, 5).getTime(), c.getTime());

    TaskTimer timer = new TaskTimer(step);
    // Starting a new task ends the previous one: load runs 5 ms, save runs 3 ms until stop, for a
    // total of 8 ms.
    timer.startTask("load");
    step.now += 5;
    timer.startTask("save");
    step.now += 3;
    timer.stop();
    assertEquals("load=5ms, save=3ms, total=8ms", timer.toString());

    TimedMethodStatistics stats = new TimedMethodStatistics(10);
    @SuppressWarnings("unchecked")
    List<String> list = (List<String>) TimedProxy.createTimedProxy(new java.util.ArrayList<String>(), stats);
    list.add("a");
    list.add("b");
    try {
      list.get(5);
      fail();
    } catch (IndexOutOfBoundsException e) {
      // the proxy rethrows the target's own exception
    }
    TabularData table = new TimedMethodStatisticsMBean(stats).getMethodStatistics();
    // The overloaded add is keyed with its parameter type written with hyphens, while get is keyed
    // by its name alone.
    CompositeData add = table.get(new Object[] { "add_java-lang-Object" });
    assertEquals(2, add.get("count"));
    // The failed get(5) is counted as one error.
    assertEquals(1, table.get(new Object[] { "get" }).get("errors"));
  }

  @Test
  public void configWithoutClockKeepsTheCurrentClock()
  {
    Clock previous = ClockSingleton.getClock();
    try
    {
      // A Config with no clock leaves the current global clock in place, so time still reads as
      // positive.
      new ClockSingleton(new ClockSingleton.Config());
      assertTrue(ClockSingleton.currentTimeMillis() > 0);
    }
    finally
    {
      ClockSingleton.setClock(previous);
    }
  }

  @Test
  public void dayDifferenceAcrossDaylightSavingAndWeekTruncation()
  {
    TimeZone previous = TimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
    try
    {
      // March 10 2024 is when daylight saving starts in that zone, so that day is 23 hours long;
      // noon to noon must still count as one day.
      assertEquals(1, ClockUtils.getDifferenceInDays(new GregorianCalendar(2024, Calendar.MARCH, 10, 12, 0),
                                                     new GregorianCalendar(2024, Calendar.MARCH, 11, 12, 0)));
    }
    finally
    {
      TimeZone.setDefault(previous);
    }
    // The German locale starts the week on Monday, so truncating Wednesday March 13 gives Monday
    // March 11.
    Calendar c = Calendar.getInstance(Locale.GERMANY);
    c.setTime(new GregorianCalendar(2024, Calendar.MARCH, 13, 10, 30).getTime()); // a Wednesday
    ClockUtils.truncateTo(c, Timespan.TimeUnit.WEEK);
    assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
    assertEquals(11, c.get(Calendar.DAY_OF_MONTH));
  }
}
