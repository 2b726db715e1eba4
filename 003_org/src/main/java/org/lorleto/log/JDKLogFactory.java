/*
 * Configures the JVM-wide JDK LogManager from a Properties set and hands out JDKLog wrappers
 * around named JDK loggers. The no-argument constructor gets its properties from readProperties.
 * That method loads a file named by a system property, or else falls back to built-in defaults
 * that send INFO and above to the console through JDKFormatter. Because the configuration is
 * applied in the constructor, each new factory replaces the global JDK logging setup for the whole
 * JVM. MDC calls are answered by one no-op instance per factory.
 */
package org.lorleto.log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.lorleto.util.io.resource.Resource;
import org.lorleto.util.io.resource.URIResourceFactory;
import org.lorleto.util.io.resource.UnsupportedURIException;

/**
 * Bridge on top of Sun's JDK java.util.logging package.
 * 
 *
 */
public class JDKLogFactory
    implements org.lorleto.log.LogFactory
{

  /**
   * Defaults: one console handler, INFO as both root and handler level, and JDKFormatter for
   * output. readProperties returns this very object when no config URI is set, so changes to it
   * affect later factories.
   */
  public final static Properties DEFAULT_PROPERTIES;
  static {
    String consoleHandler = ConsoleHandler.class.getName();
    DEFAULT_PROPERTIES = new Properties();
    DEFAULT_PROPERTIES.put("handlers", consoleHandler);
    DEFAULT_PROPERTIES.put(".level", java.util.logging.Level.INFO.getName());
    DEFAULT_PROPERTIES.put(consoleHandler + ".level", java.util.logging.Level.INFO.getName());
    DEFAULT_PROPERTIES.put(consoleHandler + ".formatter", JDKFormatter.class.getName());
  }

  private final IMDC _mdc = new NoOpMDC();

  public JDKLogFactory()
      throws IOException, URISyntaxException, UnsupportedURIException
  {
    this(readProperties());
  }

  public JDKLogFactory(Properties properties)
  {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // LogManager takes its configuration only as a properties-format stream, so the properties
      // are written to an in-memory buffer and read back.
      properties.store(out, "generated from properties");
      out.close();
      LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(out.toByteArray()));
    } catch (IOException e) {
      // Any IO failure is rethrown unchecked, so this constructor declares no checked exceptions.
      throw new RuntimeException(e);
    }
  }

  public ILog getLog(String logName)
  {
    // The JDK returns the same Logger for the same name, but each call still builds a new JDKLog
    // wrapper.
    Logger logger = Logger.getLogger(logName);
    return new JDKLog(logger);
  }

  /**
   * Returns a no-op MDC.
   * 
   *
   */
  public IMDC getMDC()
  {
    return _mdc;
  }

  public static Properties readProperties()
      throws UnsupportedURIException, IOException, URISyntaxException
  {
    Properties properties = DEFAULT_PROPERTIES;
    // The property holds a URI resolved through the default resource factory. When the property is
    // absent, the shared DEFAULT_PROPERTIES object is returned itself, not a copy.
    String logConfigURI = System.getProperty("org.lorleto.log.JDKLogFactory.config.uri");
    if (logConfigURI != null) {
      Resource resource = URIResourceFactory.DEFAULT.createResource(new URI(logConfigURI));
      // A loaded file replaces the defaults entirely; keys it omits are not taken from
      // DEFAULT_PROPERTIES.
      properties = new Properties();
      InputStream is = resource.getInputStream();
      try {
        properties.load(is);
      } finally {
        is.close();
      }
    }
    return properties;
  }

}
