/*
 * Looks up each key in a primary bundle first and in a fallback bundle only when the primary
 * throws MissingResourceException. containsKey, keySet and getLocale follow only the primary,
 * while getKeys merges the primary's keys with the fallback's. getNumFallback counts how many
 * fallback levels hang below this delegator.
 */
package com.linkedin.util.i18n;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This is only for delegating static resource bundles.
 */
public class StaticResourceBundleDelegator extends ResourceBundle implements FallbackCountable
{
  /**
   * Resource name was passed in during instantiation 
   */
  private final String _bundleBaseName;
  private final ResourceBundle _resourceBundle;
  private final ResourceBundle _fallbackResourceBundle;

  /**
   * Constructor takes in two delegator resource bundles
   * 
   * @param bundleBaseName the resource name
   * @param resourceBundle the primary bundle
   * @param fallbackResourceBundle the bundle used when the primary has no value
   */
  public StaticResourceBundleDelegator(String bundleBaseName,
                                       ResourceBundle resourceBundle,
                                       ResourceBundle fallbackResourceBundle)
  {
    super();
    // Registering the fallback as parent lets the parent search built into ResourceBundle reach it
    // too, alongside the explicit fallback in handleGetObject.
    setParent(fallbackResourceBundle);
    _bundleBaseName = bundleBaseName;
    _resourceBundle = resourceBundle;
    _fallbackResourceBundle = fallbackResourceBundle;
  }

  @Override
  public Locale getLocale()
  {
    return _resourceBundle.getLocale();
  }

  @Override
  public boolean containsKey(String key)
  {
    // The fallback is ignored here, so a key held only by the fallback reads as absent even though
    // getObject still returns its value.
    return _resourceBundle.containsKey(key);
  }

  @Override
  public Set<String> keySet()
  {
      return _resourceBundle.keySet();
  }
  
  @Override
  public Enumeration<String> getKeys()
  {
    return DynamicResourceUtils.getResourceBundleEnumeration(_resourceBundle.keySet(),
                                                             _fallbackResourceBundle.getKeys());
  }

  @Override
  public int getNumFallback()
  {
    // One level for the direct fallback, plus the fallback's own count when it is countable: a
    // delegator over a delegator over a plain bundle returns 1 + 1 = 2.
    int fallbackResourceCount = 1;
    if(_fallbackResourceBundle instanceof FallbackCountable)
    {
      fallbackResourceCount = ((FallbackCountable) _fallbackResourceBundle).getNumFallback() + 1;
    }

    return fallbackResourceCount;
  }

  @Override
  protected Object handleGetObject(String key)
  {
    Object result = null;
    
    try
    {
      result = _resourceBundle.getObject(key);  
    }
    catch(MissingResourceException ex)
    {
      // If the fallback also lacks the key, its MissingResourceException reaches the caller.
      result = _fallbackResourceBundle.getObject(key);
    }
    
    return result;
  }
  
  /**
   * Format data as compatible with {@code ResourceBundle} structure
   */
  @Override
  public String toString()
  {
    // The fallback's toString is appended on a new line, so nested delegators print one line per
    // level.
    StringBuilder buffer = new StringBuilder(String.format("%s [resourceName=%s, locale=%s, file=%s]",
                                                           _resourceBundle.getClass().getName(), _bundleBaseName,
                                                           _resourceBundle.getLocale(), "source"));
    
    buffer.append("\n")
          .append(_fallbackResourceBundle.toString());
    
    return buffer.toString();
  }
}
