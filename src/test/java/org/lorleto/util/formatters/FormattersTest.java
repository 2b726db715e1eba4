/*
 * Checks that the date and number formatters render the same values differently under US and
 * German locales. It also covers their edge inputs: an epoch value of zero gives an empty string,
 * and a non-date object gives null. Rounding, percent and file-size scaling are checked too, as is
 * number parsing that accepts either separator convention.
 */
package org.lorleto.util.formatters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class FormattersTest
{
  private static final Date MARCH_5_2010 = new Date(1267790400000L); // 2010-03-05 12:00 UTC
  private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

  @Test
  public void datesAndNumbersInTwoLocales()
  {
    assertEquals("Mar 5, 2010", new DateFormatter("MMM d, yyyy", Locale.US, UTC).format(MARCH_5_2010));
    assertEquals("5. März 2010", new DateFormatter("d. MMMM yyyy", Locale.GERMANY, UTC).format(MARCH_5_2010));
    // A time of 0 is rendered as an empty string rather than as the year 1970.
    assertEquals("", new DateFormatter("yyyy", Locale.US).format(0L));
    // An argument that is not a date or time value makes format return null instead of throwing.
    assertNull(new DateFormatter("yyyy", Locale.US).format("not a time"));

    assertEquals("1,234.5", new NumberFormatter(Locale.US).format(1234.5));
    assertEquals("1.234,5", new NumberFormatter(Locale.GERMANY).format(1234.5));
    // The integer formatter rounds the fraction, so 1234.6 becomes 1,235 rather than being
    // truncated.
    assertEquals("1,235", new IntegerFormatter(Locale.US).format(1234.6));
    assertEquals("25%", new PercentFormatter(Locale.US).format(0.25));
    // Two fraction digits are kept, so 0.1234 becomes 12,34, and German separates the sign with a
    // non-breaking space.
    assertEquals("12,34\u00a0%", new DecimalPercentFormatter(Locale.GERMANY).format(new BigDecimal("0.1234")));
    // The value is scaled by 1024: 1536000 / 1024 = 1500, shown with German grouping as 1.500.
    assertEquals("1.500 KB", new FileSizeFormatter(Locale.GERMANY).format(1536000));
    // The same static parser reads German grouping (dots, decimal comma) here and US grouping on
    // the next line.
    assertEquals(1234567.8, NumberFormatter.parseNumber("1.234.567,8"), 0.0);
    assertEquals(1234567.0, NumberFormatter.parseNumber("1,234,567"), 0.0);
  }
}
