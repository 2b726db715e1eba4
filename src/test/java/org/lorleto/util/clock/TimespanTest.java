/*
 * Checks parsing and printing of the compact duration text, from years down to milliseconds,
 * including signs, spaces, bare numbers and the rejection of malformed input.
 */
package org.lorleto.util.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TimespanTest
{
  @Test
  public void parsesAndFormatsTheTextForm()
  {
    Timespan t = Timespan.parse("1h30m");
    assertEquals(90 * 60 * 1000L, t.getDurationInMilliseconds());
    assertEquals(90, t.getDuration(Timespan.TimeUnit.MINUTE));
    assertEquals("1h30m", t.getCanonicalString());
    // Printing and parsing again gives an equal Timespan.
    assertEquals(t, Timespan.parse(new Timespan(t.getDurationInMilliseconds()).toString()));
    assertEquals(1, t.getCanonicalTimespans().get(Timespan.TimeUnit.HOUR).getDuration());
    // The canonical split of 1h30m has 1 in the hour slot and 0 milliseconds.
    assertEquals(0, t.getCanonicalTimespans().get(Timespan.TimeUnit.MILLISECOND).getDuration());

    // A bare number is taken as milliseconds, and spaces around and between parts are allowed.
    assertEquals(250, Timespan.parse("250").getDurationInMilliseconds());
    assertEquals(2 * 86400000L + 5000, Timespan.parse(" 2d 5s ").getDurationInMilliseconds());
    assertEquals("1y1M1w1d1h1m1s1ms", Timespan.parse("1y 1M 1w 1d 1h 1m 1s 1ms").getCanonicalString());
    // The sign appears once in front: -1500 ms prints as -1s500ms.
    assertEquals("-1s500ms", new Timespan(-1500).toString());
    assertEquals("0ms", Timespan.ZERO_MILLISECONDS.toString());
    assertTrue(Timespan.parse("1m").compareTo(Timespan.parse("59s")) > 0);
    // A null input gives null rather than an exception.
    assertNull(Timespan.parseTimespan(null));
    // Empty text, a unit with no number, an unknown unit, a sign in the middle and a decimal are
    // all rejected.
    for (String bad : new String[] { "", "m", "1x", "1h-2m", "1.5s" }) {
      try {
        Timespan.parse(bad);
        fail(bad);
      } catch (IllegalArgumentException e) {
        // expected
      }
    }
  }
}
