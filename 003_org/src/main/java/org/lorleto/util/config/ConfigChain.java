/*
 * Merges two Config sources into one view in which the first source wins and the second is read
 * only when the first cannot give a value. Scalar getters try _config1 and fall back to _config2.
 * For the typed getters this fallback also happens when the first source's value fails to parse.
 * Child lookups build new ConfigChain instances from the matching children of both sources, so
 * precedence holds at every depth. createXorChain first walks both trees and logs each parameter
 * the first source overrides with a different value.
 */
package org.lorleto.util.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.lorleto.log.Log;
import org.lorleto.util.Config;

public class ConfigChain implements Config
{
  /**
   * Class name, used as the logger name; the log is written only by checkConfig.
   */
  public static final String MODULE = ConfigChain.class.getName();
  public static final Log log = Log.getLog(MODULE);

  /**
   * Primary source, never null because the constructor rejects null.
   */
  private final Config _config1;
  /**
   * Fallback source; may be null, so every access either checks for null or goes through
   * getConfig2.
   */
  private final Config _config2;

  public ConfigChain(Config config1, Config config2)
  {
    if (config1 == null)
      throw new IllegalArgumentException("config1 cannot be null");
    _config1 = config1;
    _config2 = config2;
  }

  /**
   * Runs the override check before building the chain. The check only logs warnings, so a chain is
   * returned even when the values conflict.
   */
  public static ConfigChain createXorChain(Config config1, Config config2)
      throws IllegalArgumentException
  {
    checkConfig(null, config1, config2);
    return new ConfigChain(config1, config2);
  }

  /**
   * Recursively compares parameters that have the same name in both trees. name is the dotted path
   * of the current level and is null at the root. For example, parameter port under child db is
   * reported as db.port.
   */
  private static void checkConfig(String name, Config config1, Config config2)
  {
    String[] params1 = config1.getParameterNames();
    String[] params2 = config2.getParameterNames();
    for (int i = 0; i < params1.length; i++)
      for (int j = 0; j < params2.length; j++)
        if (params1[i].equals(params2[j]))
        {
          String value1 = config1.getString(params1[i]);
          String value2 = config2.getString(params2[j]);
          if (!value1.equals(value2) && log.isWarnEnabled())
          {
            String property;
            if (name == null)
              property = params1[i];
            else
              property = name + "." + params1[i];
            log.warn("property '" + property + "' value=" + value1 + " overrides value=" + value2);
          }
          // Once the first match for params1[i] is found, the scan moves on to the next name in
          // params1.
          break;
        }
    // Only children that exist in both sources are descended into, since a child present only in
    // config1 has nothing to override.
    String[] childNames = config1.getChildrenParameterNames();
    for (int i = 0; i < childNames.length; i++)
    {
      String childName = childNames[i];
      if (config2.hasChild(childName))
        checkConfig((name == null) ? childName : (name + "." + childName),
            config1.getChild(childName), config2.getChild(childName));
    }
  }

  /**
   * Turns a missing second source into the same MissingParameterException as a missing key, so a
   * one-source chain behaves like _config1 alone.
   */
  private Config getConfig2(String msg) throws MissingParameterException
  {
    if (_config2 == null)
      throw new MissingParameterException(msg);
    return _config2;
  }

  public Object getObject(String name) throws MissingParameterException
  {
    try
    {
      return _config1.getObject(name);
    }
    catch (MissingParameterException e)
    {
      return getConfig2(name).getObject(name);
    }
  }

  /**
   * Goes through the chained getter, so the default is returned only when both sources lack the
   * name.
   */
  public Object getObject(String name, Object defaultValue)
  {
    try
    {
      return getObject(name);
    }
    catch (MissingParameterException ex)
    {
      return defaultValue;
    }
  }

  public String getString(String name) throws MissingParameterException
  {
    try
    {
      return _config1.getString(name);
    }
    catch (MissingParameterException e)
    {
      return getConfig2(name).getString(name);
    }
  }

  public String getString(String name, String defaultValue)
  {
    try
    {
      return getString(name);
    }
    catch (MissingParameterException ex)
    {
      return defaultValue;
    }
  }

  /**
   * Also falls back when _config1 throws IllegalArgumentException, so a malformed value in the
   * first source gives way to a valid one in the second. If the second source fails as well, its
   * exception propagates.
   */
  public boolean getBoolean(String name) throws MissingParameterException, IllegalArgumentException
  {
    try
    {
      return _config1.getBoolean(name);
    }
    catch (MissingParameterException e)
    {
      return getConfig2(name).getBoolean(name);
    }
    catch (IllegalArgumentException ex)
    {
      return getConfig2(name).getBoolean(name);
    }
  }

  /**
   * Returns the default when the parameter is missing from both sources or cannot be parsed.
   */
  public boolean getBoolean(String name, boolean defaultValue)
  {
    try
    {
      return getBoolean(name);
    }
    catch (MissingParameterException ex)
    {
    }
    catch (IllegalArgumentException ex)
    {
    }
    return defaultValue;
  }

  /**
   * Same fallback as getBoolean, triggered by a missing or unparsable value in the first source;
   * getLong, getFloat and getDouble below follow this pattern.
   */
  public int getInt(String name) throws MissingParameterException, NumberFormatException
  {
    try
    {
      return _config1.getInt(name);
    }
    catch (MissingParameterException e)
    {
      return getConfig2(name).getInt(name);
    }
    catch (NumberFormatException ex)
    {
      return getConfig2(name).getInt(name);
    }
  }

  /**
   * Missing or unparsable in both sources yields defaultValue; the other numeric defaulted getters
   * behave the same way.
   */
  public int getInt(String name, int defaultValue)
  {
    try
    {
      return getInt(name);
    }
    catch (MissingParameterException ex)
    {
    }
    catch (NumberFormatException ex)
    {
    }
    return defaultValue;
  }

  public long getLong(String name) throws MissingParameterException, NumberFormatException
  {
    try
    {
      return _config1.getLong(name);
    }
    catch (MissingParameterException e)
    {
      return getConfig2(name).getLong(name);
    }
    catch (NumberFormatException ex)
    {
      return getConfig2(name).getLong(name);
    }
  }

  public long getLong(String name, long defaultValue)
  {
    try
    {
      return getLong(name);
    }
    catch (MissingParameterException ex)
    {
    }
    catch (NumberFormatException ex)
    {
    }
    return defaultValue;
  }

  public float getFloat(String name) throws MissingParameterException, NumberFormatException
  {
    try
    {
      return _config1.getFloat(name);
    }
    catch (MissingParameterException e)
    {
      return getConfig2(name).getFloat(name);
    }
    catch (NumberFormatException ex)
    {
      return getConfig2(name).getFloat(name);
    }
  }

  public float getFloat(String name, float defaultValue)
  {
    try
    {
      return getFloat(name);
    }
    catch (MissingParameterException ex)
    {
    }
    catch (NumberFormatException ex)
    {
    }
    return defaultValue;
  }

  public double getDouble(String name) throws MissingParameterException, NumberFormatException
  {
    try
    {
      return _config1.getDouble(name);
    }
    catch (MissingParameterException e)
    {
      return getConfig2(name).getDouble(name);
    }
    catch (NumberFormatException ex)
    {
      return getConfig2(name).getDouble(name);
    }
  }

  public double getDouble(String name, double defaultValue)
  {
    try
    {
      return getDouble(name);
    }
    catch (MissingParameterException ex)
    {
    }
    catch (NumberFormatException ex)
    {
    }
    return defaultValue;
  }

  /**
   * Builds a new chain from the two children. If only _config2 has the child, that child is moved
   * into the first slot with a null fallback, which keeps the constructor's non-null rule. If both
   * have it, _config1's child takes precedence.
   */
  public Config getChild(String name) throws MissingParameterException
  {
    Config config1 = null;
    Config config2 = null;
    if (_config1.hasChild(name))
      config1 = _config1.getChild(name);
    if (_config2 != null && _config2.hasChild(name))
    {
      if (config1 == null)
        config1 = _config2.getChild(name);
      else
        config2 = _config2.getChild(name);
    }
    if (config1 == null)
      throw new MissingParameterException(name);
    return new ConfigChain(config1, config2);
  }

  @Override
  public Config getChildOrNull(String name)
  {
    // Checks hasChild first so that getChild's MissingParameterException cannot escape.
    if( hasChild(name) )
      return getChild(name);
    else
      return null;
  }
  
  @Override
  public Config getChildOrEmpty(String name)
  {
    // Returns the shared empty instance instead of null when neither source has the child.
    if( hasChild(name) )
      return getChild(name);
    else
      return EmptyConfig.INSTANCE;
  }
  
  public boolean hasChild(String name)
  {
    // && binds tighter than ||, so _config2 is consulted only when it is non-null.
    return _config1.hasChild(name) || _config2 != null && _config2.hasChild(name);
  }

  /**
   * Each child name is resolved through getChild, so every entry is itself a merged chain. The
   * order follows HashSet iteration and is unspecified.
   */
  public Config[] getChildren()
  {
    String[] childrenParameterNames = getChildrenParameterNames();
    Config[] res = new Config[childrenParameterNames.length];
    for (int i = 0; i < res.length; i++)
      res[i] = getChild(childrenParameterNames[i]);
    return res;
  }

  /**
   * Unlike getChild, this takes the union of both sources' child lists without precedence or
   * chaining. Duplicates are removed by the Config objects' equals and hashCode, and the order is
   * unspecified.
   */
  public Config[] getChildren(String name) throws MissingParameterException
  {
    if (!hasChild(name))
      throw new MissingParameterException(name);
    Set<Config> set = new HashSet<Config>();
    if (_config1.hasChild(name))
      set.addAll(Arrays.asList(_config1.getChildren(name)));
    if (_config2 != null && _config2.hasChild(name))
      set.addAll(Arrays.asList(_config2.getChildren(name)));
    return set.toArray(new Config[set.size()]);
  }

  /**
   * Union of child names from both sources; a name present in both appears once.
   */
  public String[] getChildrenParameterNames()
  {
    Set<String> set = new HashSet<String>();
    set.addAll(Arrays.asList(_config1.getChildrenParameterNames()));
    if (_config2 != null)
      set.addAll(Arrays.asList(_config2.getChildrenParameterNames()));
    return set.toArray(new String[set.size()]);
  }

  /**
   * Union of parameter names from both sources, with no precedence applied to names.
   */
  public String[] getParameterNames()
  {
    Set<String> set = new HashSet<String>();
    set.addAll(Arrays.asList(_config1.getParameterNames()));
    if (_config2 != null)
      set.addAll(Arrays.asList(_config2.getParameterNames()));
    return set.toArray(new String[set.size()]);
  }
}
