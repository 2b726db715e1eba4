package com.linkedin.util.i18n;

import java.util.Locale;

/**
 * Check if a given locale is in beta-status, i.e. still under construction, or live, i.e. fully usable.
 * 
 */
public interface LocaleBetaStatusChecker
{
  /**
   * The prefix which is attached to the iso v2 format (e.g. sv_SE) of a locale when trying to get the runtime status of a locale
   */
  public static final String LIX_TEST_KEY_PREFIX = "i18n.interface.locale.status.";
  
  /**
   * Check if the given Locale is currently in beta.
   * @param locale The Locale to be checked
   * @return true if the Locale is currently in beta
   */
  public boolean isBetaLocale(Locale locale);
  
  /**
   * Check if the given Locale is currently live.
   * @param locale The Locale to be checked
   * @return true if the Locale is currently live
   */
  public boolean isLiveLocale(Locale locale);
}
