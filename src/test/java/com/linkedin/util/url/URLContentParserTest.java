/*
 * Tests that URLContentParser splits text into URL and non-URL parts in order, and tests
 * DomainExtractor on URLs and e-mail addresses.
 */
package com.linkedin.util.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class URLContentParserTest
{
  @Test
  public void urlsAreSplitFromTheTextAroundThem()
  {
    List<String> parts = new ArrayList<String>();
    for (URLContentParser.ContentPart part : URLContentParser.instance().parse("see www.example.com/a?b=1 or http://x.org, ok", true))
      parts.add((part.getIsURL() ? "URL:" : "TEXT:") + part.getValue());
    assertEquals("[TEXT:see , URL:www.example.com/a?b=1, TEXT: or , URL:http://x.org, TEXT:, ok]", parts.toString());
    assertEquals("sub.example.com", DomainExtractor.extractExactDomainFromUrl("http://www.sub.example.com/x"));
    assertEquals("b.example.com", DomainExtractor.extractDomainFromEmail("a@b.example.com"));
    // A mailto link gives no domain.
    assertNull(DomainExtractor.extractExactDomainFromUrl("mailto:a@b.example.com"));
  }
}
