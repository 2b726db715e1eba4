package com.linkedin.util.i18n;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Resource bundle backed by an in-memory map.
 */
public class DynamicMapResourceBundle extends ResourceBundle
{
  private final String _baseName;
  private final Locale _locale;

  // The map for looking up the resource values.
  // It can be replaced at runtime through setLookup.
  private volatile Map<String, String> _lookup;

  // Used when there is no parent bundle and a key is not found locally.
  private final ResourceBundle _fallbackBundle;

  /**
   * Create a {@code DynamicMapResourceBundle} using {@code baseName}, {@code locale}, {@code lookup}.
   */
  public DynamicMapResourceBundle(String baseName, Locale locale, Map<String, String> lookup, ResourceBundle fallbackBundle)
  {
    // The lookup map is kept as given, not copied here. Later changes to it show up in lookups.
    _baseName = baseName;
    _locale = locale;
    _lookup = lookup;
    _fallbackBundle = fallbackBundle;
  }

  /**
   * Set the lookup map.
   *
   * @param lookup The lookup map.
   */
  public void setLookup(Map<String, String> lookup)
  {
    // The field is volatile, so concurrent readers see either the old map or the new one, never a
    // mix of the two fields.
    _lookup = lookup;
  }

  /**
   * Get the lookup map.
   */
  public Map<String, String> getLookup()
  {
    return _lookup;
  }

  @Override
  public Locale getLocale()
  {
    return _locale;
  }

  /**
   * Gets an object for the given key from this resource bundle.
   *
   * @param key key to look for
   * @return value of object for the given key
   */
  @Override
  protected Object handleGetObject(String key)
  {
    if (key == null)
    {
      throw new NullPointerException("Key for a resource cannot be null");
    }

    // A null lookup map behaves like an empty one for lookups.
    Object value = (_lookup == null) ? null : _lookup.get(key);
    if (value != null)
    {
      // The value returned is the result of trackResource, not the raw map value.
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

  /**
   * Getting all the keys declared in this resource bundle.
   *
   * @return the keys in resource bundle
   */
  @Override
  public Enumeration<String> getKeys()
  {
    // A null lookup yields a null enumeration rather than an empty one. Keys of the parent and
    // fallback bundles are not included.
    return (_lookup == null) ? null : DynamicResourceUtils.getResourceBundleEnumeration(_lookup.keySet(), null);
  }

  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder(String.format("%s [_baseName=%s, _locale=%s]",
                                                           getClass().getName(),
                                                           _baseName,
                                                           _locale));
    // The fallback description follows on a new line, so a chain of bundles prints one bundle per
    // line.
    if (_fallbackBundle != null)
      buffer.append("\n").append(_fallbackBundle.toString());

    return buffer.toString();
  }
}
