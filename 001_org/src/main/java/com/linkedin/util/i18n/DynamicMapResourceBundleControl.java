/*
 * Loads the properties file for exactly the requested locale and copies its entries into a
 * map-backed DynamicMapResourceBundle, passing on the fallback bundle given at construction. When
 * no file is found, that fallback is returned in place of a new bundle. With no fallback, a
 * missing file rethrows FileNotFoundException and a null load returns null.
 */
package com.linkedin.util.i18n;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class DynamicMapResourceBundleControl extends ResourceBundle.Control
{
  private final ResourceBundle _fallBackBundle;

  public DynamicMapResourceBundleControl()
  {
    _fallBackBundle = null;
  }

  public DynamicMapResourceBundleControl(ResourceBundle fallBackBundle)
  {
    _fallBackBundle = fallBackBundle;
  }

  @Override
  public List<Locale> getCandidateLocales(String baseName, Locale locale)
  {
    // Only the requested locale is a candidate, so getBundle never walks to language or root
    // bundles; the fallback is the only chain.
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
    Map<String, String> map = new HashMap<String, String>();
    try
    {
      // Passes true for reload whatever the caller asked, so the file is read afresh.
      ResourceBundle newBundle = super.newBundle(baseName, locale, format, loader, true);
      if (newBundle == null)
      {
        return _fallBackBundle;
      }

      Enumeration<String> keys = newBundle.getKeys();
      while (keys.hasMoreElements())
      {
        String key = keys.nextElement();
        String value = newBundle.getString(key);

        map.put(key, value);
      }
    }
    catch (FileNotFoundException e)
    {
      if (_fallBackBundle == null)
      {
        throw e;
      }
      else
      {
        return _fallBackBundle;
      }
    }

    // The fallback is also handed to the new bundle, which consults it for keys missing from the
    // map when it has no parent.
    return new DynamicMapResourceBundle(baseName, locale, map, _fallBackBundle);
  }
}
