/*
 * Holds one loaded bundle for a base path and locale, in one of two modes chosen at construction.
 * When DynamicResourceBundleManager is enabled it delegates to a ResourceBundle found through a
 * class loader over the resource's root; otherwise it reads the properties file into a map. The
 * map mode normalizes values with the I18nUtil fix methods once at load time, and the delegate
 * mode does so on every read. The load time is recorded so the message bundle's dev reload check
 * can compare it against the file's modification time.
 */
package com.linkedin.util.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.lorleto.util.i18n.I18nUtil;
import org.lorleto.util.io.resource.Resource;

/**
 * 
 * A internal representation of a resource bundle.
 * 
 *
 */
class I18NResourceBundle
{
  private final String _resourceBasePath;
  private final Locale _locale;
  private final Map<String, String> _lookup;
  private final long _loadedTime;
  private final Resource _resource;
  private final ResourceBundle _bundle;
  
  /**
   * 
   * @param resourceBasePath
   * @param locale
   * @param jspResource
   * @throws IOException
   * @throws MissingResourceException
   */
  public I18NResourceBundle(String resourceBasePath,
                            Locale locale,
                            Resource jspResource) throws IOException,
      MissingResourceException
  {
    _resourceBasePath = resourceBasePath;
    _locale = locale;
    _loadedTime = System.currentTimeMillis();
    _resource = jspResource;

    // Exactly one of _lookup and _bundle is set by this branch; getString and getLookupMap test
    // which one is null to pick the mode.
    if (DynamicResourceBundleManager.isEnabled())
    {
      _lookup = null;
      // The base path becomes a dotted name, e.g. "/jsp/home" gives "jsp.home", and the class
      // loader strips a leading "jsp/" again when it opens the file.
      _bundle = DynamicResourceBundleManager.getJspBundle(I18NResourceUtil.toResourceBundleBaseName(resourceBasePath),
                                                          locale,
                                                          DynamicResourceUtils.getResourceClassLoader(_resource.getRootResource()));
    }
    else
    {
      _bundle = null;
      
      // Example: "/jsp/home" with fr_FR gives "/jsp/home_fr_FR.properties", resolved against the
      // root resource.
      String resourceName = I18NResourceUtil.toResourceName(resourceBasePath,
                                                            guardLocale(locale));
      Properties properties = new Properties();
      InputStream stream = null;
      Resource propertiesResource = _resource.getRootResource().createRelative(resourceName);
  
      try
      {
        // If opening fails, stream stays null, nothing is loaded and the exception propagates to
        // the loader callable. A FileNotFoundException there turns into an empty bundle.
        stream = propertiesResource.getInputStream();
      }
      finally
      {
        if (stream != null)
        {
          try
          {
            properties.load(stream);
          }
          finally
          {
            stream.close();
          }
        }
      }
  
      // Values are normalized once here, so getString in map mode returns them without further
      // work.
      _lookup = new HashMap<String, String>(properties.size());
  
        for (Map.Entry<Object, Object> entry : properties.entrySet())
        {
          String key = entry.getKey().toString();
          String value = entry.getValue().toString();
          value = I18nUtil.fixMessageFormatPattern(value);
          value = I18nUtil.fixSingleQuoteIssues(value);
          _lookup.put(key, value);
        }
    }
  }

  /**
   * Used only for empty bundles: an empty map and a null resource, so every lookup returns null.
   */
  private I18NResourceBundle(String resourceBasePath,
                             Locale locale) throws IOException
  {
    _resourceBasePath = resourceBasePath;
    _locale = locale;
    _loadedTime = System.currentTimeMillis();
    _resource = null;
    _lookup = Collections.emptyMap();
    _bundle = null;  
  }
  
  private Locale guardLocale(Locale locale)
  {    
    //
    // If the locale is pseudo, return en_US as actual locale.
    // This will be used to retrieve the pseudo property bundle
    //
    return DynamicResourceBundleManager.isMetaLanguageLocale(locale) ? Locale.US
                                                                    : locale;
  }

  /**
   * @return Returns the resource base path.
   */
  public String getResourceBasePath()
  {
    return _resourceBasePath;
  }

  /**
   * Returns null for an absent key in either mode, which the message bundle's fallback chain
   * relies on.
   */
  public String getString(String key)
  {
    if (_bundle == null)
    {
      return _lookup.get(key);
    }
    else
    {
      try
      {
        String value = _bundle.getString(key);
        value = I18nUtil.fixMessageFormatPattern(value);
        value = I18nUtil.fixSingleQuoteIssues(value);
        return value;
      }
      catch (MissingResourceException e)
      {
        return null;
      }
    }
  }
  
  public long getLastLoadedTime()
  {
    return _loadedTime;
  }
  
  public Resource getResource()
  {
    return _resource;
  }

  @Override
  public String toString()
  {
    // In delegate mode the size counts keySet(), which for a ResourceBundle includes keys from its
    // parent bundles.
    int size = (_bundle != null) ? _bundle.keySet().size() : _lookup.size();
    return _locale.toString() + ": " + size + " entries"; 
  }

  /**
   * Map mode returns a read-only view of the cached map. Delegate mode builds a new normalized
   * copy on every call, including keys inherited from parent bundles.
   */
  public Map<String, String> getLookupMap()
  {
    if (_lookup != null)
    {
      return Collections.unmodifiableMap(_lookup);
    }

    Map<String, String> bundleMap = new HashMap<String, String>();
    for (String key : _bundle.keySet())
    {
      String value = _bundle.getString(key);
      value = I18nUtil.fixMessageFormatPattern(value);
      value = I18nUtil.fixSingleQuoteIssues(value);
      bundleMap.put(key, value);
    }
    return Collections.unmodifiableMap(bundleMap);
  }

  /**
   * The first argument is the base path, not a file name; it is stored as returned by
   * getResourceBasePath.
   */
  public static I18NResourceBundle createEmptyResourceBundle(String resourceName,
                                                             Locale locale) throws IOException
  {
    return new I18NResourceBundle(resourceName, locale);
  }

}
