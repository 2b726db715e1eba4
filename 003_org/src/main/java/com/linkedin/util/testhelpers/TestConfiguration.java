package com.linkedin.util.testhelpers;

import java.io.File;
import java.io.FileInputStream;

import org.lorleto.log.Log;
import org.lorleto.util.Config;
import org.lorleto.util.ConfigFromProperties;
import org.lorleto.util.config.ConfigChain;
import org.lorleto.util.config.ConfigFromXML;

/**
 * Builds a test Config from JVM properties, optionally layered with one global file and one
 * per-test file.
 */
public class TestConfiguration
{
  public final static String MODULE = TestConfiguration.class.getName();
  public final static Log log = Log.getLog(MODULE);

  /**
   * Get configuration
   * @param testName Name of the test being executed. It will be used as a key to
   *                 search some specific configuration file, if any.
   * @return Configuration
   * @throws Exception If something went wrong while building the Config object
   */
  public static Config getConfig(String testName) throws Exception
  {
    // JVM properties
    Config config = new ConfigFromProperties(System.getProperties());

    // Config file as a JVM property
    String configFileName = config.getString("config_file", null);

    // Chain "global" config file (if any)
    if (configFileName != null)
    {
      // Each chained file sits in front of the config so far, so its values override JVM
      // properties. config_dir can therefore come from the global file.
      config = chainConfig(config, configFileName);
    }

    // Config directory
    String configDir = config.getString("config_dir", null);

    // Chain config file for the test (if any)
    if (configDir != null)
    {
      // E.g. config_dir "/etc/tests" and testName "Foo" look for "/etc/tests/Foo.properties". A
      // missing file is skipped without error.
      File configFile = new File(configDir, testName + ".properties");
      if (configFile.exists())
      {
        config = chainConfig(config, configFile.getAbsolutePath());
      }
    }
    
    return config;
  }

  /**
   * Extract base module directory from any of the sub module directories
   * @param config Any config object (it will extract settings like "user.dir" for example)
   * @param moduleName name of the sub module
   * @return A path (without trailing slash) to the base module
   */
  public static String getModuleDir(Config config, String moduleName)
  {
    String userDir = config.getString("user.dir");

    // Append the module name unless the directory already ends with it
    if (!userDir.endsWith(moduleName))
      userDir += "/" + moduleName;

    // E.g. user.dir "/src/app" with module "core" gives "/src/app/core", while "/src/app/core" is
    // returned unchanged. endsWith is a plain suffix test, so "/src/mycore" also counts as ending
    // with "core".
    return userDir;
  }
  
  private static Config chainConfig(Config config, String configFile) throws Exception
  {
    if (log.isDebugEnabled())
    {
      log.debug("Chaining file " + configFile);
    }
    // Load settings overriding defaults
    FileInputStream fin = new FileInputStream(configFile);
    try
    {
      // The format is picked by extension alone, case-sensitively. Anything not ending in ".xml"
      // is parsed as properties.
      if (configFile.endsWith(".xml"))
      {
        return new ConfigChain(ConfigFromXML.create(fin), config);
      }
      else
      {
        return new ConfigChain(ConfigFromProperties.create(fin), config);
      }
    }
    finally
    {
      // Closes the stream even when parsing throws.
      fin.close();
    }
  }
}
