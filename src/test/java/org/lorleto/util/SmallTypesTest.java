/*
 * Spot checks on small value types: month arithmetic, version parsing and ordering, weighted maps
 * and their copy-on-write variant, chunk splitting, DOM helpers and string escaping.
 */
package org.lorleto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;
import org.lorleto.util.text.StringEscaper;
import org.lorleto.util.version.VersionNumber;
import org.lorleto.util.xml.DOMUtils;
import org.w3c.dom.Document;

public class SmallTypesTest
{
  @Test
  public void smallTypesBehave() throws Exception
  {
    MonthYear nov2006 = new MonthYear(2006, MonthYear.NOVEMBER);
    // November 2006 plus 3 months crosses the year into February 2007, and minus 10 months goes
    // back to January 2006.
    assertEquals(new MonthYear(2007, MonthYear.FEBRUARY), nov2006.addMonths(3));
    assertEquals(new MonthYear(2006, MonthYear.JANUARY), nov2006.addMonths(-10));
    assertEquals(nov2006, MonthYear.createFromDate(nov2006.getAsDate()));
    // The number 200612 is read as year 2006, month 12.
    assertTrue(nov2006.before(MonthYear.createFromNumber(200612)));

    VersionNumber v = VersionNumber.parse("1.2.3.4-RC");
    // Four numeric parts and a qualifier print with the fourth part after a hyphen.
    assertEquals("1.2.3-4-RC", v.toString());
    assertTrue(VersionNumber.parse("1.10").after(VersionNumber.parse("1.9.9")));
    // A plain version compares before the same version with an -RC1 qualifier.
    assertTrue(VersionNumber.parse("3.2.1").before(VersionNumber.parse("3.2.1-RC1")));

    WeightedMap<String, String, Integer> wm = new WeightedMap<String, String, Integer>();
    wm.put("k", "b", 2);
    wm.put("k", "c", 2);
    wm.put("k", "x", 1);
    // b and c tie at weight 2, and the tie resolves to b.
    assertEquals("b", wm.get("k"));
    CopyOnWriteWeightedMap<String, String, Integer> cow = new CopyOnWriteWeightedMap<String, String, Integer>(wm);
    cow.put("k", "z", 3);
    assertEquals("z", cow.get("k"));
    // The put on the copy leaves the source map unchanged.
    assertEquals("b", wm.get("k"));

    // 25 items in chunks of 10 give 3 chunks (indexes 0-9, 10-19, 20-24); current chunk 3 holds 5
    // items ending at index 24, and index 15 falls in chunk 2.
    ChunkSplitter chunks = new ChunkSplitter(25, 10, 3);
    assertEquals(3, chunks.getNbChunks());
    assertEquals(5, chunks.getCurrentChunkSize());
    assertEquals(24, chunks.getLastIndexInCurrentChunk());
    assertEquals(2, chunks.getChunkFromIdx(15));

    Document doc = DOMUtils.saxParse(new StringReader("<a><b>text</b><!--c--><b/></a>"), false);
    // The comment node is not counted, leaving the two b elements.
    assertEquals(2, DOMUtils.getElementChildren(doc.getDocumentElement()).getLength());
    assertEquals("text", DOMUtils.getElementBody(DOMUtils.getElementChildren(doc.getDocumentElement()).item(0)));

    StringEscaper escaper = new StringEscaper('\\', ',');
    // With backslash as the escape, both the backslash itself and the comma are escaped.
    assertEquals("a\\\\b\\,c", escaper.escapeString("a\\b,c"));
    assertEquals("a\\b,c", escaper.unescapeString(escaper.escapeString("a\\b,c")));
  }

  @Test
  public void lastIndexFallsInTheLastChunkAndMonthsOrderWithinAYear()
  {
    // Index 20 is one past the last item of 20, yet it maps to chunk 2, the last chunk.
    assertEquals(2, new ChunkSplitter(20, 10).getChunkFromIdx(20));
    // A year-only MonthYear and May of the same year are distinct in the set's ordering, so both
    // are kept.
    assertEquals(2, new java.util.TreeSet<MonthYear>(java.util.Arrays.asList(new MonthYear(2006), new MonthYear(2006, MonthYear.MAY))).size());
  }
}
