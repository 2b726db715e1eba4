package com.linkedin.util.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.ZipException;

import org.lorleto.log.Log;

/**
 * A bundle read from a properties resource. updateProperties can reload its contents without
 * creating a new bundle.
 */
public class DynamicResourceBundle extends ResourceBundle implements FallbackCountable
{
  public static final Log log = Log.getLog(DynamicResourceBundle.class.getCanonicalName());

  // The map for reading the resource bundle value given the key.
  // Declared 'volatile' so it can be replaced atomically.
  // It is filled by updateProperties(ClassLoader), which is
  // called outside the constructor.
  private volatile Map<String, Object> _currentBundle = Collections.emptyMap();

  // bundle to serve when a key isn't found here
  // may be null
  private final ResourceBundle _fallbackBundle;

  // the name of the base resource bundle (e.g. '/some/dir/name_zh_CN.properties')
  private final String _resourceName;

  // the point where the loader looks for resources,
  // for informational purposes only.
  private final String _resourceFile;

  /* basename of the resource, attached to the resource cache key */
  private final String _baseName;

  DynamicResourceBundle(String baseName, String resourceName, ClassLoader classloader,
                        ResourceBundle fallbackBundle)
  {
    // With the fallback set as parent, a key missing here makes handleGetObject return null, and
    // ResourceBundle.getObject continues in the parent.
    this.parent = fallbackBundle;
    _baseName = baseName;
    _resourceName = resourceName;
    _fallbackBundle = fallbackBundle;
    // Computed once, at construction, and used only by toString, where null prints as "source".
    _resourceFile = getLanguagePackFile(classloader);
  }

  /**
   * Walks up the classloader hierarchy to the first loader whose class is exactly
   * URLClassLoader and returns the file of its single URL.
   *
   * @param loader classloader to start the search from
   * @return the file of the loader's only URL, or null if there is no such loader
   *         or it does not have exactly one URL
   */
  private String getLanguagePackFile(ClassLoader loader)
  {
    // The class must match exactly. A subclass of URLClassLoader is skipped and the search
    // continues with its parent.
    while (loader != null && ! (loader.getClass().equals(URLClassLoader.class)))
    {
      loader = loader.getParent();
    }

    if (loader == null)
    {
      return null;
    }

    URLClassLoader urlLoader = (URLClassLoader) loader;
    URL[] urls = urlLoader.getURLs();

    // URLS must have exactly one resource
    if (urls == null || urls.length != 1)
    {
      return null;
    }

    return urls[0].getFile();
  }

  /**
   * Returns false when the resource is not found, keeping the current map. Returns true when it
   * was loaded or the archive was corrupt. Read or close failures throw DynamicResourceException.
   */
  boolean updateProperties(final ClassLoader loader)
  {
    // The resource is opened with URL caching disabled so that a replaced
    // archive is read afresh.
    try
    {
      // Runs privileged, so opening the resource is checked against this code's permissions rather
      // than the callers'.
      final InputStream inputStream = AccessController.doPrivileged(new PrivilegedExceptionAction<InputStream>()
      {
        @Override
        public InputStream run() throws IOException
        {
          InputStream is = null;

          // get a new url for the resource from the classloader
          URL url = loader.getResource(_resourceName);

          if (url != null)
          {
            // get a hook for the individual resource so caching can be disabled
            URLConnection connection = url.openConnection();

            if (connection != null)
            {
              // disable caching of zip file references
              connection.setUseCaches(false);

              // access the input stream
              is = connection.getInputStream();
            }
          }

          return is;
        }
      });

      if (inputStream != null)
      {
        try
        {
          // update the current resource map
          updateResourceMap(inputStream);
        }
        finally
        {
          // release the resource
          try
          {
            // Runs even if loading failed. An exception thrown here replaces the one from
            // updateResourceMap.
            inputStream.close();
          }
          catch (Exception e)
          {
            throw new DynamicResourceException(e);
          }
        }
      }
      else
      {
        return false;
      }

      return true;
    }
    catch (PrivilegedActionException e)
    {
      Throwable cause = e.getCause();

      // A corrupt archive surfaces as a ZipException; it is not reported.
      if ( cause != null && cause instanceof ZipException)
      {
        // A corrupt archive leaves the previous map in place, yet the call still reports success.
        return true;
      }

      throw new DynamicResourceException(e);
    }
  }

  private void updateResourceMap(InputStream is)
  {
    try
    {
      Properties props = new Properties();
      props.load(is);

      // The new map is filled completely before it is assigned. If loading fails, _currentBundle
      // keeps its previous contents.
      Map<String, Object> temp = new HashMap<String, Object>(props.size());
      for (Map.Entry<Object, Object> entry : props.entrySet())
      {
        String key = entry.getKey().toString();
        String value = entry.getValue().toString();
        temp.put(key, value);
      }
      // A single volatile write publishes the finished map, so readers never see a partly loaded
      // bundle.
      _currentBundle = temp;
    }
    catch (Exception e)
    {
      throw new DynamicResourceException(String.format("failed to load %s", this), e);
    }
  }

  /**
   * Gets the object associated with this key.
   */
  @Override
  protected Object handleGetObject(String key)
    throws MissingResourceException
  {
    if (key == null)
    {
      throw new NullPointerException("Key for a resource cannot be null");
    }

    // _currentBundle starts as an empty map, so every key misses here until the first successful
    // updateProperties.
    Object value = _currentBundle.get(key);
    if (value != null)
    {
      return DynamicResourceUtils.trackResource(this, _baseName, key, value);
    }

    // If a parent bundle is specified, return null so the lookup continues in the
    // parent chain; only a bundle without parent consults _fallbackBundle.
    if (parent != null)
      return null;

    // No parent bundle and not found locally. Getting from fallback bundle.
    if (_fallbackBundle != null)
      return DynamicResourceUtils.trackResource(this, _baseName, key, _fallbackBundle.getObject(key));

    // Not found, will trigger default.
    return null;
  }

  @Override
  public int getNumFallback()
  {
    // Counts the fallback steps, including this bundle. The count is 1 alone, 2 with a plain
    // fallback, and the fallback's own count plus 1 when it is FallbackCountable. For example, two
    // chained instances give 2 + 1 = 3.
    if (_fallbackBundle == null)
    {
      return 1;
    }
    else if (_fallbackBundle instanceof FallbackCountable)
    {
      // Need to account for this step to fallback bundle
      return ((FallbackCountable)_fallbackBundle).getNumFallback() + 1;
    }
    else
    {
      return 2;
    }
  }

  @Override
  public Enumeration<String> getKeys()
  {
    // A local copy, so the null check and the getKeys call use the same bundle.
    ResourceBundle parent = this.parent;
    return DynamicResourceUtils.getResourceBundleEnumeration(_currentBundle.keySet(), (parent != null) ? parent.getKeys() : null);
  }

  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder(String.format("%s [resourceName=%s, locale=%s, file=%s]", DynamicResourceBundle.class.getName(),
                                                           _resourceName, getLocale(),
                                                           _resourceFile == null ? "source" : _resourceFile));
    if (_fallbackBundle != null)
      buffer.append("\n").append(_fallbackBundle.toString());

    return buffer.toString();
  }
}
