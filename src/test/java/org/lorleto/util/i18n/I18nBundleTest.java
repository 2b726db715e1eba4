/*
 * Loads a German message bundle through I18nBundle and formats positional MessageFormat arguments.
 * One argument is a gendered name that selects a branch of a custom gender format.
 * I18nUtil.prepareArguments controls whether that name is HTML-escaped. The missing-key test shows
 * that getString falls back to an empty string or to a second key, while getI18nString throws.
 */
package org.lorleto.util.i18n;

import static org.junit.Assert.assertEquals;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.Test;

public class I18nBundleTest
{
  public static class Messages_de extends ListResourceBundle
  {
    @Override
    protected Object[][] getContents()
    {
      // Argument 0 is used twice, once as text and once as a gender selector. Argument 1 is
      // formatted as a number and again as a choice where 0 gives nie, exactly 1 gives einmal and
      // more than 1 gives oft.
      return new Object[][] {
          { "changed", "{0} hat {0,gender,male#sein|female#ihr|other#das} Foto geändert, {1,number} mal ({1,choice,0#nie|1#einmal|1<oft})." },
          { "quote", "Das ist {0}'s Bild" } };
    }
  }

  /**
   * Removing _de from the nested class name gives the base name, and the German locale then
   * resolves to Messages_de.
   */
  private final I18nBundle _bundle = new I18nBundle(Messages_de.class.getName().replace("_de", ""), Locale.GERMANY);

  @Test
  public void formatsPositionalArgumentsWithGender()
  {
    // With true the name is HTML-escaped, so Anna <A.> becomes Anna &lt;A.&gt;. F selects the
    // female branch and 1234 hits the 1<oft choice.
    Object[] args = I18nUtil.prepareArguments(true, new GenderStringImpl("Anna <A.>", "F"), 1234);
    assertEquals("Anna &lt;A.&gt; hat ihr Foto geändert, 1.234 mal (oft).", _bundle.getString("changed", args));
    // With false the name is left as is, lowercase m selects the male branch, and 1 selects
    // einmal.
    args = I18nUtil.prepareArguments(false, new GenderStringImpl("Ben", "m"), 1);
    assertEquals("Ben hat sein Foto geändert, 1 mal (einmal).", _bundle.getString("changed", args));
    // The single apostrophe appears literally in the output instead of starting a MessageFormat
    // quote.
    assertEquals("Das ist Ben's Bild", _bundle.getString("quote", new Object[] { "Ben" }));
  }

  @Test
  public void missingKeys()
  {
    assertEquals("", _bundle.getString("nope"));
    // The second argument is a fallback key, so the quote pattern is returned unformatted.
    assertEquals("Das ist {0}'s Bild", _bundle.getString("nope", "quote"));
    try
    {
      _bundle.getI18nString("nope");
      throw new AssertionError("expected MissingResourceException");
    }
    catch (MissingResourceException expected)
    {
      // The exception carries the missing key.
      assertEquals("nope", expected.getKey());
    }
  }
}
