/*
 * Checks that a parsed URL takes an extra encoded query between its existing query and its
 * fragment, and that both link generators return their fallback value in the no-exception form:
 * the base URL for LinkGeneratorURL, the input text for LinkGeneratorQuery.
 */
package org.lorleto.util.url;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.net.URISyntaxException;

import org.junit.Test;

public class URLBuilderTest
{
  @Test
  public void urlBuilderAddsQueries() throws Exception
  {
    URLBuilder url = URLBuilder.createFromURL("http://www.example.com:8080/a%20b/c?x=1#top");
    url.addQuery("y=" + URLBuilder.urlEncode("é &"));
    assertEquals("http://www.example.com:8080/a%20b/c?x=1&y=%C3%A9+%26#top", url.getURL());

    LinkGeneratorURL byUrl = new LinkGeneratorURL(URLBuilder.createFromURL("/search"));
    assertEquals("/search?q=a", byUrl.generateLink("q=a"));
    assertEquals("/search", byUrl.generateLinkNoException("bad query"));

    final String raw = "q=java&page=2";
    // The Query is a dynamic proxy that answers getQuery with the raw string and every other
    // method with null.
    Query query = (Query) Proxy.newProxyInstance(Query.class.getClassLoader(), new Class[] {Query.class},
      (proxy, method, args) -> method.getName().equals("getQuery") ? raw : null);
    LinkGeneratorQuery byQuery = new LinkGeneratorQuery(query);
    assertEquals("https://host/p?q=java&page=2", byQuery.generateLink("https://host/p"));
    assertEquals("not a url", byQuery.generateLinkNoException("not a url"));
    // Reaching the AssertionError fails the test, because generateLink must throw
    // URISyntaxException here.
    try {
      byQuery.generateLink("not a url");
      throw new AssertionError();
    }
    catch (URISyntaxException expected) {
    }
  }
}
