package com.linkedin.util.i18n;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Key-label bundle control. Merges the bundles of the source locale, its language and the root locale
 * into a single key-label bundle.
 */
public class DynamicKeyLabelBundleControl extends ResourceBundle.Control
{
  /**
   * The requested locale is not used. All three merged bundles always come from this locale.
   */
  private final Locale _sourceLocale;

  /**
   * A key label bundle contains 3 resource bundles - the bundle of the full source locale,
   * the bundle of its language only, and the root bundle.
   */
  private class KeyLabelBundle extends ResourceBundle
  {
    private final ResourceBundle _localeBundle;
    private final ResourceBundle _languageBundle;
    private final ResourceBundle _rootBundle;

    /**
     * Any of the three bundles may be null. newBundle builds this only when at least one of them
     * loaded.
     */
    public KeyLabelBundle(ResourceBundle localeBundle, ResourceBundle languageBundle, ResourceBundle rootBundle)
    {
      _localeBundle = localeBundle;
      _languageBundle = languageBundle;
      _rootBundle = rootBundle;
    }

    /**
     * No parent or locale. The lookup order is languageBundle -> rootBundle.
     *
     * <p>If neither has the key, null is returned when the locale bundle exists but lacks the key;
     * otherwise the key itself is returned.
     */
    @Override
    protected Object handleGetObject(String key)
    {
      if (_languageBundle != null && _languageBundle.containsKey(key))
        return _languageBundle.getString(key);

      if (_rootBundle != null && _rootBundle.containsKey(key))
        return _rootBundle.getString(key);

      // Since this bundle has no parent, returning null here makes ResourceBundle.getObject throw
      // MissingResourceException.
      if (_localeBundle != null && !_localeBundle.containsKey(key))
        return null;

      // Return the key if it's not defined anywhere else
      return key;
    }

    @Override
    public Enumeration<String> getKeys()
    {
      // Enumerations are built root first, then language, then locale, and each call takes the
      // previous one as its second argument. When all three bundles are null, an empty enumeration
      // is returned, never null.
      Enumeration<String> enumerator = null;
      if (_rootBundle != null)
      {
        enumerator = DynamicResourceUtils.getResourceBundleEnumeration(_rootBundle.keySet(), null);
      }
      if (_languageBundle != null)
      {
        enumerator = DynamicResourceUtils.getResourceBundleEnumeration(_languageBundle.keySet(), enumerator);
      }
      if (_localeBundle != null)
      {
        enumerator = DynamicResourceUtils.getResourceBundleEnumeration(_localeBundle.keySet(), enumerator);
      }
      if (enumerator == null)
      {
        Set<String> emptySet = Collections.emptySet();
        enumerator = DynamicResourceUtils.getResourceBundleEnumeration(emptySet, null);
      }
      return enumerator;
    }
  }

  public DynamicKeyLabelBundleControl(Locale sourceLocale)
  {
    _sourceLocale = sourceLocale;
  }

  @Override
  public List<Locale> getCandidateLocales(String baseName, Locale locale)
  {
    // Every request resolves to the single Locales.KEY_LABEL candidate, so newBundle is asked for
    // that one locale only.
    return Arrays.asList(Locales.KEY_LABEL);
  }

  @Override
  public List<String> getFormats(String baseName)
  {
    return FORMAT_PROPERTIES;
  }

  @Override
  public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
        throws IllegalAccessException, InstantiationException, IOException
  {
    // The locale argument is ignored. For a source locale of de_CH, the bundles come from de_CH,
    // de and the root.
    ResourceBundle localeBundle = super.newBundle(baseName, _sourceLocale, format, loader, reload);
    ResourceBundle languageBundle = super.newBundle(baseName, new Locale(_sourceLocale.getLanguage()), format, loader, reload);
    ResourceBundle rootBundle = super.newBundle(baseName, Locale.ROOT, format, loader, reload);

    // Returning null when none of the three loaded lets ResourceBundle report the bundle as not
    // found.
    return (localeBundle == null && languageBundle == null && rootBundle == null) ? null :
        new KeyLabelBundle(localeBundle, languageBundle, rootBundle);
  }
}
