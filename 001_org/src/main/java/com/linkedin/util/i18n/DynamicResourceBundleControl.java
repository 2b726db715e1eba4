package com.linkedin.util.i18n;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Dynamic bundle control. Makes a DynamicResourceBundle for the requested locale, filled from the
 * properties file that the (language pack) loader holds, with the static source bundle as its
 * fallback. The bundle is made even when the pack lacks the file, so a later pack can fill it.
 */
public class DynamicResourceBundleControl extends ResourceBundle.Control
{
  private final ResourceBundle _staticSource;

  public DynamicResourceBundleControl(ResourceBundle staticSource)
  {
    _staticSource = staticSource;
  }

  @Override
  public List<Locale> getCandidateLocales(String baseName, Locale locale)
  {
    return Arrays.asList(locale);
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
    DynamicResourceBundle bundle = new DynamicResourceBundle(baseName,
        toResourceName(toBundleName(baseName, locale), "properties"), loader, _staticSource);
    bundle.updateProperties(loader);
    return bundle;
  }
}
