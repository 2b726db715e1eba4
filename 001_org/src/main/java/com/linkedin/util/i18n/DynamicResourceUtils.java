package com.linkedin.util.i18n;

import com.linkedin.util.i18n.tracking.I18nTrackingInfo;
import com.linkedin.util.i18n.tracking.I18nTrackingJsonGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lorleto.log.Log;
import org.lorleto.util.io.resource.Resource;

/**
 * Some utility methods for dynamic resource bundles.
 */
public class DynamicResourceUtils
{

  private static final Log  log                       = Log.getLog(DynamicResourceUtils.class.getCanonicalName());

  private static final String META_RESOURCE_SUFFIX    = "_META.properties";

  private static final String META_SOURCE_LOCALE_KEY  = "source.locale";

  private static final String META_DATA_PREFIX        = "META_DATA.";

  private static final String METADATA_RESOURCE_PATH_KEY = META_DATA_PREFIX + "resource.path";

  /*
   * Get the source locale for pseudo testing. The source locale is read from
   * 'bundleBaseName_META.properties'. If that file is not provided,
   * it will be treated as en_US.
   *
   * Return resolved source locale or en_US if not specified or an error occurred.
   */
  static Locale getSourceLocale(String bundleBaseName, ClassLoader classLoader)
  {
    Locale sourceLocale = Locale.US;
    // Every dot is replaced, so "com.foo.Msgs" becomes "com/foo/Msgs_META.properties", the
    // slash-separated form that class loaders expect.
    String metaResourceName = bundleBaseName.replaceAll("\\.", "/") + META_RESOURCE_SUFFIX;
    URL metaResource = classLoader.getResource(metaResourceName);

    if (metaResource != null)
    {
      // The URL only shows that the resource exists. The stream is opened separately, and if that
      // fails the method falls back to en_US.
      InputStream inputStream = classLoader.getResourceAsStream(metaResourceName);

      if (inputStream == null)
      {
        return Locale.US;
      }

      try
      {
        Properties properties = new Properties();
        properties.load(inputStream);
        //
        // Meta data bundle is not intended for overriding. So we do not
        // need to consider locale
        //
        String sourceLocaleString = properties.getProperty(META_SOURCE_LOCALE_KEY, Locale.US.toString());
        // The whole string must be two lowercase letters, an underscore and two uppercase letters.
        // "en" or "en_US_POSIX" fails, is logged, and falls back to en_US.
        Matcher matcher = Pattern.compile("([a-z]{2})_([A-Z]{2})").matcher(sourceLocaleString);

        if (matcher.matches())
        {
          // The finally block still closes the stream after this return.
          return new Locale(matcher.group(1), matcher.group(2));
        }

        log.warn(String.format("source locale %s in %s file is not a valid locale", sourceLocaleString,
                metaResourceName));
      }
      catch (IOException e)
      {
          // ignore: treat as default
      }
      finally
      {
        if (inputStream != null)
        {
          try
          {
            inputStream.close();
          }
          catch (IOException e)
          {
            // OK here
          }
        }
      }
    }

    return sourceLocale;
  }


  /**
   * A variation of the resource bundle enumerate that eliminates duplicates.
   *
   */
  static class ResourceBundleEnumeration implements Enumeration<String>
  {
    /**
     * Elements of the set come first, then the parent enumeration's elements that are not in the
     * set. Repeats inside the parent enumeration itself are not filtered.
     */
    Set<String> set;
    Iterator<String> iterator;
    Enumeration<String> enumeration;

    public ResourceBundleEnumeration(Set<String> set, Enumeration<String> enumeration)
    {
      this.set = set;
      this.iterator = set.iterator();
      this.enumeration = enumeration;

    }

    /**
     * One-element look-ahead buffer. A null value means nothing is buffered.
     */
    String next = null;

    @Override
    public boolean hasMoreElements()
    {
      // While an element is buffered, repeated calls do not advance the iterator or the
      // enumeration.
      if (next==null)
      {
        if (iterator.hasNext())
        {
          next = iterator.next();
        }
        else if (enumeration!=null)
        {
          // Keeps pulling until it finds a key the set does not hold, or the parent runs out.
          while (next==null && enumeration.hasMoreElements())
          {
            next = enumeration.nextElement();
            if (set.contains(next))
            {
              next = null;
            }
          }
        }
      }
      return next!=null;
    }

    @Override
    public String nextElement()
    {
      // This fills the buffer itself, so a caller need not call hasMoreElements first.
      if (hasMoreElements())
      {
        String result = next;
        next = null;
        return result;
      }
      else
      {
        throw new NoSuchElementException();
      }
    }

  }

  /**
   * Returns an enumeration that will not repeat itself.
   * @param set set of elements, calling the enumerator will call the iterator on this
   * @param enumeration parent enumeration
   */
  static Enumeration<String> getResourceBundleEnumeration(Set<String> set, Enumeration<String> enumeration)
  {
    return new ResourceBundleEnumeration(set, enumeration);
  }

  /**
   * A {@link ResourceBundle} implementation that takes a {@link ResourceBundle} object and
   * returns each of its values repeated twice, separated by a space.
   *
   */
  static class DoubleWidthResourceBundle extends ResourceBundle
  {
    private final ResourceBundle _delegateBundle;

    public DoubleWidthResourceBundle(ResourceBundle delegateBundle)
    {
      _delegateBundle = delegateBundle;
    }

    @Override
    protected Object handleGetObject(String key)
    {
      // A missing key throws the delegate's MissingResourceException instead of returning null. As
      // a result, this bundle's own parent is never consulted. For example, "Save" becomes "Save
      // Save".
      String value = _delegateBundle.getString(key);
      return value + " " + value;
    }

    @Override
    public Enumeration<String> getKeys()
    {
      return _delegateBundle.getKeys();
    }

  }

  /**
   * Getting a {@link DoubleWidthResourceBundle} that takes a {@link ResourceBundle} object.
   * @param resourceBundle input resource bundle
   */
  static DoubleWidthResourceBundle getDoubleWidthResourceBundle(ResourceBundle resourceBundle)
  {
    return new DoubleWidthResourceBundle(resourceBundle);
  }

  /**
   * A class loader that can load resources from a {@link Resource} object.
   *
   */
  private static class ResourceClassLoader extends ClassLoader
  {
    private final Resource _resource;

    public ResourceClassLoader(Resource resource)
    {
      // The parent is the bootstrap loader, so application classpath resources are not found
      // through this loader.
      super(null);
      this._resource = resource;
    }

    @Override
    protected URL findResource(final String name)
    {
      try
      {
        // A URL is returned for every name, so getResource never reports a resource as absent. A
        // missing file only shows up when the stream is opened.
        return new URL("", null, 0, "", new URLStreamHandler()
        {
          @Override
          protected URLConnection openConnection(URL url) throws IOException
          {
            return new URLConnection(url)
            {
              @Override
              public void connect() throws IOException
              {
              }

              @Override
              public InputStream getInputStream() throws IOException
              {
                // A leading "jsp/" is dropped before the name is resolved relative to the wrapped
                // resource.
                return _resource.createRelative(I18NResourceUtil.toResourceBaseName(name)).getInputStream();
              }
            };
          }
        });
      }
      catch (MalformedURLException e)
      {
        throw new DynamicResourceException(e);
      }
    }

    @Override
    public InputStream getResourceAsStream(String name)
    {
      try
      {
        // A failed open returns null, matching the ClassLoader contract that getSourceLocale
        // checks for.
        return _resource.createRelative(I18NResourceUtil.toResourceBaseName(name)).getInputStream();
      }
      catch (IOException e)
      {
        return null;
      }
    }
  }

  /**
   * Getting a {@link ClassLoader} that loads resources from a {@link Resource} object.
   * @param resource underlying resource object
   */
  static ClassLoader getResourceClassLoader(Resource resource)
  {
    return new ResourceClassLoader(resource);
  }

  /**
   * Records the looked up value of a key in the i18n tracking info, if tracking is active.
   * Returns the value unchanged.
   */
  static Object trackResource(ResourceBundle resourceBundle, String baseName, String key, Object value)
  {
    if (value == null) return value;
    I18nTrackingInfo i18nTrackingInfo = I18nTrackingInfo.getInstance();
    if (i18nTrackingInfo != null)
    {
      // The resource-path metadata key is returned without being recorded as a looked-up message.
      if (METADATA_RESOURCE_PATH_KEY.equals(key))
      {
        return value;
      }
      try
      {
        i18nTrackingInfo.add(resourceBundle.getString(METADATA_RESOURCE_PATH_KEY), key, value.toString(), resourceBundle.getLocale());
      }
      catch (MissingResourceException e) {
        // No resource path meta data: track by base name instead.
        i18nTrackingInfo.add(baseName, key, value.toString(), resourceBundle.getLocale());
      }
    }
    return value;
  }
  
  
  /**
   * Turn on / off tracking. Any existing tracking info is cleared first.
   */
  @Deprecated
  public static void setI18nRequestTrackingEnabled(boolean enable)
  {
    // Clearing first means every call starts with no recorded entries. Disabling only clears.
    I18nTrackingInfo.clear();
    if (enable) {
      I18nTrackingInfo.init(I18nTrackingJsonGenerator.Format.selenium);
    }
  }
  
  /**
   * Get the information about I18N resources used to process the request.
   */
  @Deprecated
  public static I18nTrackingInfo getI18nRequestTrackingInfo()
  {
    return I18nTrackingInfo.getInstance();
  }

  /**
   * Get JSON string for the tracking information.
   */
  public static String getI18nRequestTrackingInfoAsJson()
  {
    return I18nTrackingJsonGenerator.getJson();
  }

}
