/*
 * Config that holds no parameters and no children. Strict getters throw MissingParameterException,
 * defaulted getters return the given default, and listing methods return empty arrays.
 * ConfigChain.getChildOrEmpty returns its shared INSTANCE.
 */
package org.lorleto.util.config;

import org.lorleto.util.Config;

/**
 * An empty config, mostly a do nothing class.
 */
public class EmptyConfig implements Config
{
  /**
   * Shared instance; the class has no fields, so sharing it carries no state between users.
   */
  public static final EmptyConfig INSTANCE = new EmptyConfig();

  public Object getObject(String name) throws MissingParameterException
  {
    throw new MissingParameterException(name);
  }

  public Object getObject(String name, Object defaultValue)
  {
    return defaultValue;
  }

  public String getString(String name) throws MissingParameterException
  {
    throw new MissingParameterException(name);
  }

  public String getString(String name, String defaultValue)
  {
    return defaultValue;
  }

  /**
   * Always reports the parameter as missing, never as malformed, since there is no value to parse.
   */
  public boolean getBoolean(String name) throws MissingParameterException, IllegalArgumentException
  {
    throw new MissingParameterException(name);
  }

  public boolean getBoolean(String name, boolean defaultValue)
  {
    return defaultValue;
  }

  public int getInt(String name) throws MissingParameterException, NumberFormatException
  {
    throw new MissingParameterException(name);
  }

  public int getInt(String name, int defaultValue)
  {
    return defaultValue;
  }

  public long getLong(String name) throws MissingParameterException, NumberFormatException
  {
    throw new MissingParameterException(name);
  }

  public long getLong(String name, long defaultValue)
  {
    return defaultValue;
  }

  public float getFloat(String name) throws MissingParameterException, NumberFormatException
  {
    throw new MissingParameterException(name);
  }

  public float getFloat(String name, float defaultValue)
  {
    return defaultValue;
  }

  public double getDouble(String name) throws MissingParameterException, NumberFormatException
  {
    throw new MissingParameterException(name);
  }

  public double getDouble(String name, double defaultValue)
  {
    return defaultValue;
  }

  public Config getChild(String name) throws MissingParameterException
  {
    throw new MissingParameterException(name);
  }

  @Override
  public Config getChildOrNull(String name)
  {
    return null;
  }
  
  @Override
  public Config getChildOrEmpty(String name)
  {
    // Returns itself, so chained getChildOrEmpty calls stay on the empty config at any depth.
    return this;
  }

  public boolean hasChild(String name)
  {
    return false;
  }

  public Config[] getChildren()
  {
    // A new zero-length array is returned on each call.
    return new Config[0];
  }

  public Config[] getChildren(String name) throws MissingParameterException
  {
    // Throws rather than returning an empty array, which matches hasChild always returning false.
    throw new MissingParameterException(name);
  }

  public String[] getChildrenParameterNames()
  {
    return new String[] {};
  }

  public String[] getParameterNames()
  {
    return new String[] {};
  }
}
