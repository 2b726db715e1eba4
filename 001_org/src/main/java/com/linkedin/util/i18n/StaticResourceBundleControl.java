package com.linkedin.util.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Static bundle control. Loads the properties file of exactly the requested locale into a
 * StaticResourceBundle; a locale without its own file is reported missing rather than served from
 * another locale.
 */
public class StaticResourceBundleControl extends ResourceBundle.Control
{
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
  public Locale getFallbackLocale(String baseName, Locale locale)
  {
    return null;
  }

  @Override
  public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
      throws IllegalAccessException, InstantiationException, IOException
  {
    InputStream stream = loader.getResourceAsStream(toResourceName(toBundleName(baseName, locale), "properties"));
    if (stream == null)
    {
      return null;
    }
    try
    {
      return new StaticResourceBundle(baseName, stream);
    }
    finally
    {
      stream.close();
    }
  }
}
