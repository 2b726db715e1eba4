/*
 * Tests how RTGeneratorImpl turns list spans over a plain string into indented text through
 * PoorTextFormatterImpl. Spans are offsets into the string, and they are passed last to first. The
 * expected strings show that each nesting level adds four spaces, that numbered items get "n." and
 * that bullet items get "*".
 */
package com.linkedin.util.richtext;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class RTGeneratorImplTest
{
  @Test
  public void numberedItemsBecomePlainTextBullets()
  {
    Map<String, String> none = Collections.emptyMap();
    // Spans are listed last to first, as the generator reads them in reverse.
    RTString text = new RTString("Todo:onetwo<done>", Arrays.asList(
        new RTData(RTData.Type.LIST_ITEM, 8, 11, none),
        new RTData(RTData.Type.LIST_ITEM, 5, 8, none),
        new RTData(RTData.Type.NUMBERED_GROUP, 5, 11, none)));
    // Offsets 5-8 and 8-11 are "one" and "two"; the group ends with an extra blank line before
    // "<done>".
    assertEquals("Todo:\n   1. one\n   2. two\n\n<done>", new RTGeneratorImpl().format(text, new PoorTextFormatterImpl()));
  }

  @Test
  public void anItemAfterTwoEndedGroupsBelongsToTheOuterGroup()
  {
    Map<String, String> none = Collections.emptyMap();
    // Numbered 0-6 holds bullet 0-4, which holds bullet 2-4. Items are ab, cd and ef.
    RTString text = new RTString("abcdef", Arrays.asList(
        new RTData(RTData.Type.LIST_ITEM, 4, 6, none),
        new RTData(RTData.Type.LIST_ITEM, 2, 4, none),
        new RTData(RTData.Type.BULLET_GROUP, 2, 4, none),
        new RTData(RTData.Type.LIST_ITEM, 0, 2, none),
        new RTData(RTData.Type.BULLET_GROUP, 0, 4, none),
        new RTData(RTData.Type.NUMBERED_GROUP, 0, 6, none)));
    // ab is at depth 2 (7 spaces) and cd at depth 3 (11 spaces). Both bullet groups end at 4, so
    // ef is back in the numbered group as its first direct item, "1.".
    assertEquals("       * ab\n           * cd\n   1. ef\n", new RTGeneratorImpl().format(text, new PoorTextFormatterImpl()));
  }
}
