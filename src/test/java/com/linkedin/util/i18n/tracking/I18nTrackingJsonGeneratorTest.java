/*
 * Tests the JSON that I18nTrackingJsonGenerator builds from resource lookups recorded after
 * I18nTrackingInfo.init selects a format. Each test reads a key from a one-entry bundle and then
 * parses or compares getJson(). The output groups values by bundle name and then by key. Tracking
 * state is static, so it is cleared after each test.
 */
package com.linkedin.util.i18n.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.linkedin.util.i18n.DynamicMapResourceBundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Test;

public class I18nTrackingJsonGeneratorTest
{
  /**
   * The bundle name "jsp.home" becomes the object under "data" in the JSON.
   */
  private static ResourceBundle bundle(String key, String value)
  {
    Map<String, String> map = new HashMap<String, String>();
    map.put(key, value);
    return new DynamicMapResourceBundle("jsp.home", Locale.US, map, null);
  }

  /**
   * Runs after every test so that a tracking instance set up by init cannot carry over into the
   * next test.
   */
  @After
  public void clear()
  {
    I18nTrackingInfo.clear();
  }

  @Test
  public void seleniumFormatListsTheKeysLookedUp()
  {
    I18nTrackingInfo.init("selenium");
    bundle("greeting", "Hello {0}").getString("greeting");
    // In the selenium format, only the raw pattern of each key that was read is recorded.
    assertEquals("{\"data\":{\"jsp.home\":{\"greeting\":\"Hello {0}\"}},\"format\":\"selenium\"}",
                 I18nTrackingJsonGenerator.getJson());
  }

  @Test
  public void widgetFormatGivesAPatternPerVariant()
  {
    I18nTrackingInfo.init(I18nTrackingJsonGenerator.Format.widget);
    // The pattern has 3 choice branches and 3 gender branches, so it expands to 3 × 3 = 9 variants
    // plus the raw pattern, which makes 10 entries.
    String pattern = "Hi {0}, {1,choice,0#no mail|1#one mail|1<{1,number} mails} for {2,gender,male#him|female#her|other#them}";
    bundle("mail", pattern).getString("mail");
    JSONObject json = (JSONObject) JSONValue.parse(I18nTrackingJsonGenerator.getJson());
    assertEquals("widget", json.get("format"));
    JSONArray variants = (JSONArray) ((JSONObject) ((JSONObject) json.get("data")).get("jsp.home")).get("mail");
    assertEquals(pattern, variants.get(0));
    assertEquals(10, variants.size());
    // Variant 1 combines the first choice branch (0#) with the first gender (male). Plain
    // arguments such as {0} become the lazy wildcard .*?.
    assertEquals("Hi .*?, no mail for him", variants.get(1));
    // The last variant combines the last choice branch, whose {1,number} also becomes .*?, with
    // the last gender.
    assertEquals("Hi .*?, .*? mails for them", variants.get(9));
  }

  @Test
  public void noneFormatTracksNothing()
  {
    // Init with the capitalised name creates no tracking instance, so getJson returns an empty
    // string.
    I18nTrackingInfo.init("Widget");
    assertNull(I18nTrackingInfo.getInstance());
    assertEquals("", I18nTrackingJsonGenerator.getJson());
  }

  @Test
  public void widgetRegexEscapesBarAndBackslash()
  {
    I18nTrackingInfo.init(I18nTrackingJsonGenerator.Format.widget);
    bundle("path", "Yes|No in C:\\dir for {0}").getString("path");
    JSONObject json = (JSONObject) JSONValue.parse(I18nTrackingJsonGenerator.getJson());
    JSONArray variants = (JSONArray) ((JSONObject) ((JSONObject) json.get("data")).get("jsp.home")).get("path");
    String regex = (String) variants.get(1);
    // In the regex the bar and the backslash are escaped, giving Yes\|No in C:\\dir, so both match
    // themselves literally.
    assertEquals("Yes\\|No in C:\\\\dir for .*?", regex);
    // A filled-in message must match the variant, with "Ann" taking the place of {0}.
    assertTrue("Yes|No in C:\\dir for Ann".matches(regex));
  }
}
