/*
 * Exercises the plain-text formatters on small inputs: escaping, search-and-replace, line quoting,
 * paragraph filling, length limiting, e-mail shortening, URL encoding and duration output. A
 * second test checks that e-mail shortening still produces a result when the requested minimum is
 * close to or above the limit.
 */
package org.lorleto.util.formatters;

import static org.junit.Assert.assertEquals;

import com.linkedin.domain.formatter.pub.DurationMicroFormatter;
import com.linkedin.util.Duration;

import org.junit.Test;

public class TextFormattersTest
{
  @Test
  public void shapesText()
  {
    // The chain applies its members in order. Htmlize first turns & into &amp;, and the replacer
    // then turns &amp; into "and", giving RandD. The escaped angle brackets contain no &amp; and
    // are left alone.
    StringFormatter chain = new StringFormatterChain(new HtmlizeFormatter(), new SearchAndReplaceFormatter("&amp;", "and"));
    assertEquals("RandD &lt;b&gt;", chain.format("R&D <b>"));
    // CRLF input is split into lines and each quoted line ends with a bare newline.
    assertEquals("> a\n> b\n", new LineQuoterFormatter("> ", "").format("a\r\nb"));
    // Words are packed greedily into lines of at most 10 characters, and the output ends with a
    // newline.
    assertEquals("the quick\nbrown fox\n", new FillParagraphFormatter(10).format("the quick brown fox"));
    // Unlike the first filler, this one collapses runs of spaces and keeps the blank line between
    // paragraphs.
    assertEquals("the quick\nbrown fox\n\nend\n", new FillParagraphFormatter2(10).format("the   quick\nbrown fox\n\nend"));
    assertEquals("hello world...", new StringLimitterFormatter("...").format("hello world again", 13));
    // The local part is cut to 7 characters plus an ellipsis while the domain stays whole.
    assertEquals("johnath\u2026@example.com", new EmailFormatter().format("johnathan.smith@example.com", 20, 5));
    assertEquals("a+b%26c", new URLFormatter().format("a b&c"));
    // 27 months are split into 2 years and 3 months in ISO 8601 duration form.
    assertEquals("P2Y3M", new DurationMicroFormatter().format(Duration.createFromMonths(27)));
  }

  @Test
  public void emailMinimumNearTheLimitStillFits()
  {
    // With a limit of 10, both the domain and the local part are shortened, and a minimum of 8 or
    // of 20 yields the same string.
    assertEquals("johnath\u2026@\u2026", new EmailFormatter().format("johnathan.smith@example.com", 10, 8));
    assertEquals("johnath\u2026@\u2026", new EmailFormatter().format("johnathan.smith@example.com", 10, 20));
  }
}
