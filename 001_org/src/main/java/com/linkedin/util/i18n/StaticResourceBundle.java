package com.linkedin.util.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

public class StaticResourceBundle extends PropertyResourceBundle
{
  /**
   * Resource name was passed in during instantiation 
   */
  private final String _baseName;

  /**
   * Constructor takes in input properties format file
   * 
   * @param baseName the resource name
   * @param resourceStream the properties stream
   * @throws IOException if the stream cannot be read
   */
  public StaticResourceBundle(String baseName,
                              InputStream resourceStream) throws IOException
  {
    super(resourceStream);
    _baseName = baseName;
  }


  @Override
  public Object handleGetObject(String key)
  {
    // Every lookup passes through trackResource with the bundle name and key, including misses,
    // where the value handed on is null.
    return DynamicResourceUtils.trackResource(
        this, _baseName, key, super.handleGetObject(key));
  }

  /**
   * Format data as compatible with ResourceBundle structure
   */
  @Override
  public String toString()
  {
    // The file field is always the literal 'source'.
    return String.format("%s [resourceName=%s, locale=%s, file=%s]",
                         getClass().getName(), _baseName, getLocale(), "source");
  }
}
