/*
 * Gives one API for looking up and formatting localized strings and forwards each call to an
 * implementation chosen at construction. The two-argument constructor picks the dynamic
 * implementation when DynamicResourceBundleManager is enabled and the legacy one otherwise. The
 * constructors that take class loaders always build the legacy one. Both implementations subclass
 * this class through the protected no-arg constructor, which leaves the delegate null, so they
 * must override each forwarding method.
 */
package org.lorleto.util.i18n;

import com.linkedin.util.i18n.DynamicResourceBundleManager;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.lorleto.util.config.ConfigHelper;

public class I18nBundle implements Serializable {

  private static final long   serialVersionUID = 1;

  /**
   * This is the delegate that receives every call; it is final, so the chosen implementation
   * cannot change after construction.
   */
  private final I18nBundle _bundle;
    
  /*
   * Ctors
   */ 
  public I18nBundle(String bundleName, Locale locale) {
    if (DynamicResourceBundleManager.isEnabled()) {
      _bundle = new DynamicI18nBundle(bundleName, locale);
    } else {
      _bundle = new LegacyI18nBundle(bundleName, locale);
    }
  }
  
  public I18nBundle(String bundleName, Locale locale, ClassLoader classLoader) {
    _bundle = new LegacyI18nBundle(bundleName, locale, classLoader);
  }

  public I18nBundle(String bundleName, Locale locale, ClassLoader classLoader, ClassLoader refreshClassLoader) {
    _bundle = new LegacyI18nBundle(bundleName, locale, classLoader, refreshClassLoader);
  }

  /**
   * This constructor is for subclasses only. Any forwarding method a subclass does not override
   * would dereference the null delegate and throw NullPointerException.
   */
  protected I18nBundle() {
    _bundle = null;
  }

  /*
   * Public Methods
   */
  public ResourceBundle getBundle() {
    return _bundle.getBundle();    
  }

  /**
   * This lock is on the wrapper, so switch requests through the same wrapper run one at a time.
   */
  public synchronized void switchClassLoader() {
    _bundle.switchClassLoader();
  }

  public Locale getLocale() {
    return _bundle.getLocale();
  }

  public String getBundleName() {
    return _bundle.getBundleName();
  }

  public String getString(String resourceName) {
    return _bundle.getString(resourceName);
  }

  public String getOptionalString(String resourceName, String defaultValue) {
    return _bundle.getOptionalString(resourceName, defaultValue);
  }

  public String getOptionalString(String resourceName, String defaultValue, Object[] arguments) {
    return _bundle.getOptionalString(resourceName, defaultValue, arguments);
  }

  public String getI18nString(String resourceName) throws MissingResourceException {
    return _bundle.getI18nString(resourceName);
  }

  public String getString(String resourceName, Object[] arguments) {
    return _bundle.getString(resourceName, arguments);
  }

  public String getNonFormattedI18nString(String resourceName) throws MissingResourceException {
    return _bundle.getNonFormattedI18nString(resourceName);
  }
  
  public String getI18nString(String resourceName, Object[] arguments) throws MissingResourceException {
    return _bundle.getI18nString(resourceName, arguments);
  }
  
  /**
   * Same method as getI18nString, except that it returns null for a resource
   * key that is missing instead of throwing a MissingResourceException.
   */
  public String getI18nStringOrNull(String resourceName, Object[] arguments) {
    return _bundle.getI18nStringOrNull(resourceName, arguments);
  }
  
  public String getString(String resourceName, String defaultResourceName, Object[] arguments ) {
    return _bundle.getString(resourceName, defaultResourceName, arguments);
  }

  public String getI18nString(String resourceName, String defaultResourceName, Object[] arguments )
      throws MissingResourceException {
    return _bundle.getI18nString(resourceName, defaultResourceName, arguments);        
  }

  public String getString(String resourceName, String defaultResourceName) {
    return _bundle.getString(resourceName, defaultResourceName);
  }

  public String getI18nString(String resourceName, String defaultResourceName) throws MissingResourceException {
    return _bundle.getI18nString(resourceName, defaultResourceName);
  }

  /*
   * Overrides Object
   */
  @Override
  public boolean equals(Object o) {
    // The delegate compares its own ResourceBundle with o.getBundle(), so two wrappers over the
    // same bundle compare equal.
    return _bundle.equals(o);
  }

  @Override
  public int hashCode() {
    return _bundle.hashCode();
  }

  public String[] getKeys() {
    return _bundle.getKeys();
  }
  
  /**
   * A bean that supplies the Config constructor; both getters go through ConfigHelper.getRequired.
   */
  public static class Config {
    private String _bundleName;
    private Locale _locale;

    public String getBundleName() {
      return ConfigHelper.getRequired(_bundleName);
    }
    public void setBundleName(String bundleName) {
      _bundleName = bundleName;
    }
    public Locale getLocale() {
      return ConfigHelper.getRequired(_locale);
    }
    public void setLocale(Locale locale) {
      _locale = locale;
    }
  }
  
  /**
   * Reads both values through the Config getters, then makes the same dynamic-or-legacy choice as
   * the two-argument constructor.
   */
  public I18nBundle(Config config) {
    this(config.getBundleName(), config.getLocale());
  }
  
}
