/*
 * Looks up localized strings in a resource bundle obtained from DynamicResourceBundleManager and
 * formats them with XMessageFormat in the bundle's locale. Each lookup goes through getBundle()
 * and then through one of the private doGet* helpers. That helper decides what a missing key
 * yields: an empty string with a warning, a caller default, null, or a thrown
 * MissingResourceException. The result then passes through getFormattedString. Two bundle entries,
 * read once in the constructor, decide whether a missing-key warning carries a stack trace and how
 * many frames it shows. The inherited I18nBundle no-arg constructor leaves the delegate null, so
 * this class overrides each public method of I18nBundle.
 */
package org.lorleto.util.i18n;

import com.linkedin.util.i18n.DynamicResourceBundleManager;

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

/**
 * Wrapper for a resource bundle providing message formating from XMsg.
 */
class DynamicI18nBundle extends I18nBundle {

  private static final long   serialVersionUID                         = 1;

  /**
   * This is I18nBundle's canonical name, so messages log under the same logger name that the
   * legacy implementation spells out as a literal.
   */
  public static final String  MODULE                                   = I18nBundle.class.getCanonicalName();
  public static final Log     log                                      = Log.getLog(MODULE);

  /**
   * The overloads without arguments pass this shared empty array, so their patterns still go
   * through XMessageFormat.
   */
  private static final Object[] NO_PARAMETERS                           = new Object[0];

  /**
   * These two entries hold a comma-separated list of resource names to trace, and the number of
   * stack frames to print for them.
   */
  protected static final String MISSING_KEY_TRACING_LIST_KEY            = "MISSING_KEY_TRACING_LIST";
  protected static final String MISSING_KEY_TRACING_DEPTH_KEY           = "MISSING_KEY_TRACING_DEPTH";

  protected final String      _bundleName;
  protected final Locale      _locale;
  /**
   * The bundle is fetched once in the constructor and never replaced; switchClassLoader does not
   * reload it.
   */
  private final ResourceBundle _bundle;

  /** contains the list of keys which should trigger stack traces on missing keys */
  protected Set<String>       _missingKeyTracingSet                    = Collections.emptySet();

  /** the max number of entries that will be output on the stack trace to avoid excessive logging */
  protected int               _missingKeyTracingDepth;

  /*
   * Ctors
   */
  public DynamicI18nBundle(String bundleName, Locale locale) {
    _bundleName = bundleName;
    _locale = locale;
    // The bundle must be fetched before the tracing entries are read, because those reads go
    // through getBundle().
    _bundle = DynamicResourceBundleManager.getBundle(_bundleName, _locale);
    // Both reads share one try block. If the list key is missing, both fields keep their defaults
    // (empty set, depth 0). If the list exists but the depth key is missing, the set is kept and
    // depth stays 0, so matching warnings show no frames. The split does not trim, so "a, b"
    // yields "a" and " b".
    try {
      // read the _missingKeyTracingSet list from the bundle (if it's available)
      _missingKeyTracingSet = new HashSet<String>(Arrays.asList(getBundle().getString(MISSING_KEY_TRACING_LIST_KEY).split(",")));
      // read the _missingKeyTracingDepth from the bundle (if it's available)
      _missingKeyTracingDepth = Integer.parseInt(getBundle().getString(MISSING_KEY_TRACING_DEPTH_KEY));
    } catch (NumberFormatException ignored) {
      // This is reached only when the depth entry exists but is not an integer; by then the list
      // has already been read.
      _missingKeyTracingDepth = 15; // default to 15 entries
    } catch (MissingResourceException ignored) {
      // _missingKeyTracingSet remains EmptySet, and _missingKeyTracingDepth remains 0
    }
  }

  /*
   * Public Methods
   */
  public ResourceBundle getBundle() {
    return _bundle;
  }

  /**
   * There is nothing to switch here. The warning carries frames of a fresh
   * UnsupportedOperationException, capped by _missingKeyTracingDepth, so with depth 0 only the
   * one-line message is logged.
   */
  public void switchClassLoader() {
    if (log.isWarnEnabled()) {
      StringBuilder message = new StringBuilder(100);
      message.append("unsupported operation: switchClassLoader");
      appendStackTrace(new UnsupportedOperationException(), message);
      log.warn(message);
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
   * A missing key yields "" instead of an exception, after a warning; the stack trace is added
   * only for keys in the tracing set.
   */
  private String doGetString(String resourceName) {
    try {
      return getBundle().getString(resourceName);
    } catch (MissingResourceException mre) {
      if (log.isWarnEnabled()) {
        StringBuilder message = new StringBuilder(100);
        message.append("Missing resource: ").append(resourceName);
        if (_missingKeyTracingSet.contains(resourceName)) {
          appendStackTrace(mre, message);
        }
        log.warn(message);
      }
      return "";
    }
  }

  /**
   * Appends at most _missingKeyTracingDepth frames, each as "\n\tat frame". For example, depth 15
   * prints 15 frames of a 40-frame trace, and all 8 of an 8-frame trace.
   */
  private void appendStackTrace(Throwable throwable, StringBuilder message) {
    StackTraceElement[] stackTrace = throwable.getStackTrace();
    for (int i = 0; i < Math.min(_missingKeyTracingDepth, stackTrace.length); i++) {
      message.append("\n\tat ").append(stackTrace[i]);
    }
  }

  public String getOptionalString(String resourceName, String defaultValue) {
    return getOptionalString(resourceName, defaultValue, NO_PARAMETERS);
  }

  public String getOptionalString(String resourceName, String defaultValue, Object[] arguments) {
    return getFormattedString(doGetOptionalString(resourceName, defaultValue), arguments);
  }

  /**
   * Unlike doGetString, a miss here is silent and returns the caller's default, which is then
   * formatted like a found value.
   */
  private String doGetOptionalString(String resourceName, String defaultValue) {
    try {
      return getBundle().getString(resourceName);
    } catch (MissingResourceException mre) {
      return defaultValue;
    }
  }

  public String getI18nString(String resourceName) throws MissingResourceException {
    return getI18nString(resourceName, NO_PARAMETERS);
  }
  
  /**
   * MissingResourceException propagates from here; the getI18nString overloads and
   * getNonFormattedI18nString pass it on, and getI18nStringOrNull turns it into null.
   */
  private String doGetI18nString(String resourceName) throws MissingResourceException {
    return getBundle().getString(resourceName);    
  }
  
  public String getString(String resourceName, Object[] arguments) {
    return getFormattedString(doGetString(resourceName), arguments);
  }

  /**
   * Returns the raw bundle text, with no quote normalization, no &nbsp; replacement and no
   * argument substitution.
   */
  public String getNonFormattedI18nString(String resourceName) throws MissingResourceException {
    return doGetI18nString(resourceName);
  }
  
  public String getI18nString(String resourceName, Object[] arguments) throws MissingResourceException {
    return getFormattedString(doGetI18nString(resourceName), arguments);        
  }
  
  public String getI18nStringOrNull(String resourceName, Object[] arguments) {
    try {
      return getFormattedString(doGetI18nString(resourceName), arguments);        
    } catch(MissingResourceException ex) {
      //if the string is not in the resource bundle, return null
      return null;
    }
  }
  
  public String getString(String resourceName, String defaultResourceName, Object[] arguments ) {
    return getFormattedString(doGetString(resourceName, defaultResourceName), arguments);
  }

  public String getI18nString(String resourceName, String defaultResourceName, Object[] arguments )
      throws MissingResourceException {
    return getFormattedString(doGetI18nString(resourceName, defaultResourceName), arguments);        
  }
  
  public String getString(String resourceName, String defaultResourceName) {
    return getString(resourceName, defaultResourceName, NO_PARAMETERS);
  }

  /**
   * Tries resourceName first, then defaultResourceName. A miss on the first key logs only at debug
   * level; a miss on the default gets doGetString's warning and yields "". For example, "a"
   * missing and "b" present returns b's text, and both missing returns "".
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
   * Quotes are normalized first, then "&nbsp;" becomes U+00A0, then the text is formatted with
   * this bundle's locale.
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
    // Compares the underlying ResourceBundle objects. An I18nBundle wrapper whose delegate
    // resolved the same bundle therefore compares equal, and hashCode uses the same bundle to stay
    // consistent.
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
	 * Copies the keys from ResourceBundle.getKeys, which include keys of parent bundles, into an
	 * array in enumeration order.
	 */
	public String[] getKeys() {
		Enumeration<String> e = getBundle().getKeys();
		List<String> results = new ArrayList<String>();		
		while (e.hasMoreElements()) {
			results.add(e.nextElement());
		}
		String[] resultsArr = new String[results.size()];
		return results.toArray(resultsArr);
	}

}
