/*
 * Checks how SystemLocales reads its input-language entries, which may carry an optional "; FULL"
 * or "; partial" suffix. It also checks the PreferredLocales factory methods, including the shared
 * English-only instance and the rejection of a missing default locale.
 */
package com.linkedin.util.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class SystemLocalesTest
{
  @Test
  public void localeMetadata()
  {
    SystemLocales.Config config = new SystemLocales.Config();
    // The dash and underscore forms are kept as given, and only the FULL entry is marked as
    // needing the full locale.
    config.setInputLanguages(Arrays.asList("sv-SE; FULL", "fr_FR", "ja_JP; partial"));
    SystemLocales locales = new SystemLocales(config);
    // The suffix after the semicolon is dropped from the listed names.
    assertEquals(Arrays.asList("sv-SE", "fr_FR", "ja_JP"), locales.getInputLanguageList());
    assertTrue(locales.isSystemLocale(Locale.JAPAN));
    // The sv-SE entry, written with a dash, still matches the Locale sv_SE.
    assertTrue(locales.isFullLocaleRequired(new Locale("sv", "SE")));
    assertFalse(locales.isFullLocaleRequired(Locale.JAPAN));
    assertFalse(locales.isSystemLocale(Locale.GERMANY));

    // US alone gives back the shared ENGLISH_ONLY instance, not a new object.
    assertSame(PreferredLocales.ENGLISH_ONLY, PreferredLocales.createAtLeastEnglish(Locale.US));
    PreferredLocales preferred = PreferredLocales.createPreferredLocales(Locale.FRANCE, Locale.US);
    assertEquals(Arrays.asList(Locale.FRANCE, Locale.US), preferred.getPreferredLocales());
    // With no preferred locale, the default locale becomes the primary one.
    assertEquals(Locale.US, PreferredLocales.createPreferredLocales(null, Locale.US).getPrimaryLocale());
  }

  @Test(expected = IllegalArgumentException.class)
  public void everyMemberNeedsADefaultLocale()
  {
    // A null default locale is rejected even when a preferred locale is given.
    PreferredLocales.createPreferredLocales(Locale.FRANCE, null);
  }
}
