/*
 * Builds per-locale formatter sets from in-test resource bundles through ResourceFormattersMgr and
 * StandardResourceFormattersFactory. It checks that each locale's set is cached and that German
 * dates and numbers differ from US ones. It also checks that keyword labels fall back from the
 * German bundle to the base bundle, and then to the raw key. The last test swaps in a factory that
 * returns null for every locale except German, so KeywordsResourcePropertyProvider has to reject
 * Japanese.
 */
package org.lorleto.util.formatters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.linkedin.exceptions.UnsupportedLocaleException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class KeywordsResourceFormattersTest
{
  /**
   * Every one of these keys gets the same formatter, so whichever date key the factory reads, the
   * output format depends only on the bundle's locale.
   */
  private static final String[] DATE_KEYS = { "dateFormat1", "dateFormat2", "dateFormat2PDT", "dateFormatMY", "dateFormatMD",
      "dateFormatShortMY", "dateFormatShortMD", "dateFormatShortMDPDT", "dateFormatShortMDY", "dateFormatMDY", "dateFormatMDYT",
      "dateFormatMDYTPDT", "dateFormatD", "editDateFormat", "dateFormatShortISO", "dateFormatShortMDYT", "dateFormatShortMDYTPDT" };

  /**
   * Builds ListResourceBundle contents that pair each date key with a new UTC DateFormatter for
   * the given pattern and locale. UTC keeps the noon timestamp on the same calendar day in every
   * test.
   */
  private static Object[][] dates(String pattern, Locale locale)
  {
    List<Object[]> contents = new ArrayList<Object[]>();
    for (String key : DATE_KEYS)
      contents.add(new Object[] { key, new DateFormatter(pattern, locale, TimeZone.getTimeZone("UTC")) });
    return contents.toArray(new Object[0][]);
  }

  /**
   * Base bundle: ResourceBundle lookup uses it for US and for any locale without its own variant.
   */
  public static class Formats extends ListResourceBundle
  {
    @Override
    protected Object[][] getContents() { return dates("MMMM d, yyyy", Locale.US); }
  }

  /**
   * Found for Locale.GERMANY via the de_DE to de fallback, which is why the German formatter set
   * shows 5. März 2010.
   */
  public static class Formats_de extends ListResourceBundle
  {
    @Override
    protected Object[][] getContents() { return dates("d. MMMM yyyy", Locale.GERMANY); }
  }

  /**
   * Parent of Keywords_de, so a key missing from the German bundle, such as LANGUAGE.fr, resolves
   * here.
   */
  public static class Keywords extends ListResourceBundle
  {
    @Override
    protected Object[][] getContents() { return new Object[][] { { "LANGUAGE.de", "German" }, { "LANGUAGE.fr", "French" } }; }
  }

  /**
   * Overrides only LANGUAGE.de and adds a MessageFormat pattern used through
   * KeywordsResourcePropertyProvider.
   */
  public static class Keywords_de extends ListResourceBundle
  {
    @Override
    protected Object[][] getContents() { return new Object[][] { { "LANGUAGE.de", "Deutsch" }, { "GREETING.hi", "Hallo {0}" } }; }
  }

  /**
   * Nested classes have binary names of the form Outer$Inner, and ResourceBundle.getBundle needs
   * that form to load these bundles by name.
   */
  private static final String PREFIX = KeywordsResourceFormattersTest.class.getName() + "$";

  private final ResourceFormattersMgr _mgr = new ResourceFormattersMgr(
      new StandardResourceFormattersFactory(PREFIX + "Formats", PREFIX + "Keywords", PREFIX + "Keywords"));

  @Test
  public void formatterSetsPerLocaleAreCached()
  {
    ResourceFormatters german = _mgr.getResourceFormatters(Locale.GERMANY);
    // A second request for the same locale returns the identical object, so the manager caches per
    // locale.
    assertSame(german, _mgr.getResourceFormatters(Locale.GERMANY));
    assertEquals("5. März 2010", german.getDateFormatMDY().format(new Date(1267790400000L)));
    assertEquals("1.234,5", german.getNumberFormat().format(1234.5));
    assertEquals("March 5, 2010", _mgr.getResourceFormatters(Locale.US).getDateFormatMDY().format(new Date(1267790400000L)));
  }

  @Test
  public void keywordLabelsFallBack() throws Exception
  {
    // Keyword labels are looked up under the prefix given here plus the key passed to format, so
    // format("de") reads LANGUAGE.de.
    KeywordFormatter languages = ((KeywordFormatting) _mgr.getResourceFormatters(Locale.GERMANY)).getKeywordFormatter("LANGUAGE");
    assertEquals("Deutsch", languages.format("de"));
    assertEquals("French", languages.format("fr"));
    // A key found in neither bundle is returned unchanged.
    assertEquals("xx", languages.format("xx"));
    // The extra argument fills {0} in the German pattern.
    assertEquals("Hallo Anna", new KeywordsResourcePropertyProvider(_mgr).getProperty("GREETING", "hi", Locale.GERMANY, "Anna"));
  }

  @Test(expected = UnsupportedLocaleException.class)
  public void unsupportedLocaleIsRejected() throws Exception
  {
    // Wraps the cached manager in a factory that answers only for German and returns null
    // otherwise. A Japanese lookup then reaches the provider with no formatter set and must raise
    // UnsupportedLocaleException.
    ResourceFormattersMgr onlyGerman = new ResourceFormattersMgr(
        locale -> Locale.GERMANY.equals(locale) ? _mgr.getResourceFormatters(locale) : null);
    new KeywordsResourcePropertyProvider(onlyGerman).getProperty("LANGUAGE", "de", Locale.JAPAN);
  }
}
