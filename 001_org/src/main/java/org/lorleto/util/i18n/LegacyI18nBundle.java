/*
 * Loads a resource bundle through a class loader and serves localized strings formatted with
 * XMessageFormat, with optional switching to a second loader. It keeps two loader slots and two
 * bundle slots. _activeIndex picks the pair in use, and getBundle, which every lookup goes
 * through, reads the active bundle slot. switchClassLoader fills the inactive bundle slot and only
 * then flips the index, so lookups see either the old bundle or the new one. Missing-key handling,
 * tracing and formatting match the dynamic implementation, except that the check against the
 * tracing set is inside appendStackTrace.
 */
package org.lorleto.util.i18n;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import net.java.dev.msg.xmsg.XMessageFormat;

import org.lorleto.log.Log;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.reflect.ClassLoaderChain;
import org.lorleto.util.reflect.ReflectUtils;

class LegacyI18nBundle extends I18nBundle implements Serializable {

  private static final long   serialVersionUID                         = 1;

  /**
   * This equals I18nBundle's canonical name, which the dynamic implementation uses as its logger
   * name.
   */
  public static final String  MODULE                                   = "org.lorleto.util.i18n.I18nBundle";
  public static final Log     log                                      = Log.getLog(MODULE);

  private static final Object[] NO_PARAMETERS                           = new Object[0];

  private static final String MISSING_KEY_TRACING_LIST_KEY            = "MISSING_KEY_TRACING_LIST";
  private static final String MISSING_KEY_TRACING_DEPTH_KEY           = "MISSING_KEY_TRACING_DEPTH";

  // the primary and the refresh class loader; _activeIndex selects the one in use
  private final ClassLoader[] _classLoaders;
  /**
   * Always 0 or 1. It is volatile so that lookups on other threads see a flip made by
   * switchClassLoader without taking the lock.
   */
  private volatile int        _activeIndex;

  private final String        _bundleName;
  private final Locale        _locale;
  /**
   * Slot 1 stays null until the first switch.
   */
  private final ResourceBundle[] _bundles;

  /** contains the list of keys which should trigger stack traces on missing keys */
  private Set<String>         _missingKeyTracingSet                    = Collections.emptySet();

  /** the max number of entries that will be output on the stack trace to avoid excessive logging */
  private int                 _missingKeyTracingDepth;

  /*
   * Ctors
   */
  public LegacyI18nBundle(String bundleName, Locale locale) {
    // Passing null for both loaders means the chained default loader and no refresh loader, so
    // switchClassLoader does nothing.
    this(bundleName, locale, null, null);
  }
  
  public LegacyI18nBundle(String bundleName, Locale locale, ClassLoader classLoader) {
    this(bundleName, locale, classLoader, null);
  }

  public LegacyI18nBundle(String bundleName, Locale locale, ClassLoader classLoader, ClassLoader refreshClassLoader) {
    _bundleName = bundleName;
    _locale = locale;
    _classLoaders = new ClassLoader[2];
    _bundles = new ResourceBundle[2];
    _activeIndex = 0;
    // if no class loader is provided, chain this class's loader with the default one
    if (classLoader == null) {
      // With no loader given, lookups search this class's own loader and then ReflectUtils'
      // default loader.
      _classLoaders[0] = ClassLoaderChain.createChain(new ClassLoader[] { this.getClass().getClassLoader(), ReflectUtils.getDefaultClassLoader() });
    } else {
      _classLoaders[0] = classLoader;
    }
    // This may be null, and a null here makes refreshable() false.
    _classLoaders[1] = refreshClassLoader;
    _bundles[0] = ResourceBundle.getBundle(_bundleName, _locale, _classLoaders[0]);
    _bundles[1] = null;
    // Only MissingResourceException is caught. A depth entry that is not an integer makes the
    // constructor throw NumberFormatException, where the dynamic implementation falls back to 15.
    // If the list exists but the depth key does not, the set is kept and depth stays 0.
    try {
      // read the _missingKeyTracingSet list from the bundle (if it's available)
      _missingKeyTracingSet = new HashSet<String>(Arrays.asList(getBundle().getString(MISSING_KEY_TRACING_LIST_KEY).split(",")));
      // read the _missingKeyTracingDepth from the bundle (if it's available)
      _missingKeyTracingDepth = Integer.parseInt(getBundle().getString(MISSING_KEY_TRACING_DEPTH_KEY));
    } catch (MissingResourceException ignored) {
      // _missingKeyTracingSet remains EmptySet, and _missingKeyTracingDepth remains 0
    }
  }
  
  /*
   * Private Methods
   */
  private ClassLoader getActiveClassLoader() {
    return _classLoaders[_activeIndex];
  }

  private ClassLoader getInactiveClassLoader() {
    // (index + 1) % 2 picks the other slot: index 0 gives slot 1, and index 1 gives slot 0.
    return _classLoaders[(_activeIndex + 1) % 2];
  }

  /**
   * Switching is possible only when a refresh loader was supplied.
   */
  private Boolean refreshable() {
    return _classLoaders[1] != null;
  }

  /*
   * Public Methods
   */
  @Override
  public ResourceBundle getBundle() {
    return _bundles[_activeIndex];
  }

  /**
   * Synchronized so that two switches cannot read the same index and load into the same slot;
   * getBundle readers take no lock.
   */
  @Override
  public synchronized void switchClassLoader() {
    if (refreshable()) {
      log.info("Switching resource loader " + _activeIndex + " -> " + (_activeIndex + 1) % 2);
      // Loading before flipping means getBundle never returns the still-null slot 1. For example,
      // at index 0 this loads slot 1 through loader 1 and the index becomes 1; the next switch
      // reloads slot 0 through loader 0 and the index returns to 0.
      _bundles[(_activeIndex + 1) % 2] = ResourceBundle.getBundle(getBundleName(), getLocale(), getInactiveClassLoader());
      _activeIndex = (_activeIndex + 1) % 2;
    }
  }

  @Override
  public Locale getLocale() {
    return _locale;
  }

  @Override
  public String getBundleName() {
    return _bundleName;
  }

  @Override
  public String getString(String resourceName) {
    return getString(resourceName, NO_PARAMETERS);
  }

  /**
   * A missing key yields "" after a warning. The stack trace is appended only for keys in the
   * tracing set, and appendStackTrace makes that check.
   */
  private String doGetString(String resourceName) {
    try {
      return getBundle().getString(resourceName);
    } catch (MissingResourceException mre) {
      if (log.isWarnEnabled()) {
        StringBuilder message = new StringBuilder(100);
        message.append("Missing resource: ").append(resourceName);
        appendStackTrace(resourceName, mre, message);
        log.warn(message);
      }
      return "";
    }
  }

  /**
   * Does nothing unless the key is in the tracing set. Otherwise it appends up to
   * _missingKeyTracingDepth frames; for example, depth 15 with a 40-frame trace adds 15 lines.
   */
  private void appendStackTrace(String resourceName, Throwable throwable, StringBuilder message) {
    if (_missingKeyTracingSet.contains(resourceName)) {
      StackTraceElement[] stackTrace = throwable.getStackTrace();
      for (int i = 0; i < Math.min(_missingKeyTracingDepth, stackTrace.length); i++) {
        message.append("\n\tat ").append(stackTrace[i]);
      }
    }
  }

  @Override
  public String getOptionalString(String resourceName, String defaultValue) {
    return getOptionalString(resourceName, defaultValue, NO_PARAMETERS);
  }

  @Override
  public String getOptionalString(String resourceName, String defaultValue, Object[] arguments) {
    return getFormattedString(doGetOptionalString(resourceName, defaultValue), arguments);
  }

  /**
   * A miss is silent and returns the caller's default, which is then formatted like a found value.
   */
  private String doGetOptionalString(String resourceName, String defaultValue) {
    try {
      return getBundle().getString(resourceName);
    } catch (MissingResourceException mre) {
      return defaultValue;
    }
  }

  @Override
  public String getI18nString(String resourceName) throws MissingResourceException {
    return getI18nString(resourceName, NO_PARAMETERS);
  }
  
  /**
   * MissingResourceException propagates from here to the getI18nString overloads and
   * getNonFormattedI18nString; getI18nStringOrNull turns it into null.
   */
  private String doGetI18nString(String resourceName) throws MissingResourceException {
    return getBundle().getString(resourceName);    
  }
  
  @Override
  public String getString(String resourceName, Object[] arguments) {
    return getFormattedString(doGetString(resourceName), arguments);
  }

  @Override
  public String getNonFormattedI18nString(String resourceName) throws MissingResourceException {
    // Returns the raw bundle text, with no quote normalization, no &nbsp; replacement and no
    // argument substitution.
    return doGetI18nString(resourceName);
  }
  
  @Override
  public String getI18nString(String resourceName, Object[] arguments) throws MissingResourceException {
    return getFormattedString(doGetI18nString(resourceName), arguments);        
  }
  
  /**
   * Same method as getI18nString, except that it returns null for a resource
   * key that is missing instead of throwing a MissingResourceException.
   */
  @Override
  public String getI18nStringOrNull(String resourceName, Object[] arguments) {
    try {
      return getFormattedString(doGetI18nString(resourceName), arguments);        
    } catch(MissingResourceException ex) {
      //if the string is not in the resource bundle, return null
      return null;
    }
  }
  
  @Override
  public String getString(String resourceName, String defaultResourceName, Object[] arguments ) {
    return getFormattedString(doGetString(resourceName, defaultResourceName), arguments);
  }

  @Override
  public String getI18nString(String resourceName, String defaultResourceName, Object[] arguments )
      throws MissingResourceException {
    return getFormattedString(doGetI18nString(resourceName, defaultResourceName), arguments);        
  }
  
  @Override
  public String getString(String resourceName, String defaultResourceName) {
    return getString(resourceName, defaultResourceName, NO_PARAMETERS);
  }

  /**
   * Tries resourceName first, then defaultResourceName. A miss on the first key logs only at debug
   * level; a miss on the default gets the warning and yields "". For example, "a" missing and "b"
   * present returns b's text.
   */
  private String doGetString(String resourceName, String defaultResourceName) {
    try {
      return getBundle().getString(resourceName);
    } catch (MissingResourceException mre) {
      if (log.isDebugEnabled()) {
        log.debug("Missing resource " + resourceName + " => trying " + defaultResourceName);
      }
      return doGetString(defaultResourceName);
    }    
  }
  
  @Override
  public String getI18nString(String resourceName, String defaultResourceName) throws MissingResourceException {
    return getI18nString(resourceName, defaultResourceName, NO_PARAMETERS);
  }
  
  /**
   * The fallback key is tried once; if it is also missing, its MissingResourceException reaches
   * the caller.
   */
  private String doGetI18nString(String resourceName, String defaultResourceName) throws MissingResourceException {
    try {
      return getBundle().getString(resourceName);
    } catch (MissingResourceException mre) {
      return doGetI18nString(defaultResourceName);
    }    
  }

  /**
   * Quotes are normalized first, then "&nbsp;" is replaced, then the text is formatted with this
   * bundle's locale.
   */
  private String getFormattedString(String s, Object[] arguments) {
    // "don't" and "don''t" both become "don''t", so the formatter always receives doubled quotes.
    s = I18nUtil.fixSingleQuoteIssues(s);
    s = I18nUtil.fixMessageFormatPattern(s);
    return XMessageFormat.format(s, arguments, getLocale());
  }

  /*
   * Overrides Object
   */
  @Override
  public boolean equals(Object o) {
    // Equality and hashCode depend on the active bundle, so both can change after
    // switchClassLoader flips the slot.
    if (o instanceof I18nBundle) {
      I18nBundle b = (I18nBundle) o;
      return b.getBundle().equals(getBundle());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return getBundle().hashCode();
  }
  
  /**
   * This is a separate bean from I18nBundle.Config; both getters go through
   * ConfigHelper.getRequired.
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
  
  public LegacyI18nBundle(LegacyI18nBundle.Config config) {
    // This uses the two-argument constructor, so the bundle gets the chained default loader and no
    // refresh loader.
    this(config.getBundleName(), config.getLocale());
  }

  @Override
  public String[] getKeys() {
    // Copies the active bundle's keys, including keys of its parent bundles, into an array in
    // enumeration order.
    Enumeration<String> e = getBundle().getKeys();
    List<String> results = new ArrayList<String>();
    while (e.hasMoreElements()) {
      results.add(e.nextElement());
    }
    String[] resultsArr = new String[results.size()];
    return results.toArray(resultsArr);
  }

}
