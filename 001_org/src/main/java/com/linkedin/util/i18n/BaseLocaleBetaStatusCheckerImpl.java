/*
 * Decides whether a locale counts as beta from an experiment treatment string that the subclass
 * supplies through getTreatment, for a key built from the locale. Meta-language locales are beta
 * without any lookup. A missing, "control" or unrecognised treatment is logged and also yields
 * beta, so a non-meta locale reports false only for the "live" treatment.
 */
package com.linkedin.util.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.lorleto.log.Log;

@Deprecated
public abstract class BaseLocaleBetaStatusCheckerImpl implements LocaleBetaStatusChecker
{
  private static final Log _log = Log.getLog(BaseLocaleBetaStatusCheckerImpl.class.getName());

  private static final String LIX_TEST_KEY_PREFIX = "i18n.interface.locale.status.";
  /**
   * Maps each supported treatment to the beta flag it yields; any other treatment falls to the
   * beta default below.
   */
  private static final Map<String, Boolean> LIX_TREATMENT_MAP = new HashMap<String, Boolean>();
  static {
    LIX_TREATMENT_MAP.put("beta", true);
    LIX_TREATMENT_MAP.put("live", false);
  }

  protected String makeTestKey(String localeString)
  {
    // Example: locale fr_FR gives key "i18n.interface.locale.status.fr_FR".
    return LIX_TEST_KEY_PREFIX + localeString;
  }

  /**
   * Returns whether the locale is beta status based on lix.
   * @param locale locale.
   */
  @Override
  public boolean isBetaLocale(Locale locale)
  {
    if (locale == null)
    {
      throw new NullPointerException("Locale must not be null");
    }

    // check meta language pack first
    if (DynamicResourceBundleManager.isMetaLanguageLocale(locale))
    {
      return true;
    }

    String testKey = makeTestKey(locale.toString());
    String treatment = getTreatment(testKey);
    // An undefined test and the control group are both treated as beta rather than live.
    if (treatment == null || "control".equals(treatment))
    {
      _log.error(String.format("LiX test '%s' not defined. Treat locale %s as beta language.",
                               testKey,
                               locale));
      return true;
    }
    else
    {
      Boolean result = LIX_TREATMENT_MAP.get(treatment);
      if (result == null)
      {
        _log.error(String.format("Invalid LiX test treatment '%s' for test '%s'. Supported treatments are %s. Locale will be treated as beta language.",
                                 treatment,
                                 testKey,
                                 LIX_TREATMENT_MAP.keySet().toString()));
        return true;
      }
      return result;
    }
  }

  /**
   * Returns the treatment for the key; null is treated as an undefined test.
   */
  protected abstract String getTreatment(String testKey);
}
