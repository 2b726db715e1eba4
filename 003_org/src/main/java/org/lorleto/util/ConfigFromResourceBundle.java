/*
 * Presents a ResourceBundle as a prefix-based Config with "." as separator, each child view
 * sharing the same bundle.
 */
package org.lorleto.util;

import java.util.Enumeration;
import java.util.ResourceBundle;

public class ConfigFromResourceBundle
    extends PrefixBasedConfig {
  private ResourceBundle bundle;

  public ConfigFromResourceBundle(ResourceBundle bundle) {
    this(bundle, "");
  }

  public ConfigFromResourceBundle(ResourceBundle bundle, String prefix) {
    super(prefix, ".");

    this.bundle = bundle;
  }

  protected Config createConfig(String prefix) {
    return new ConfigFromResourceBundle(bundle, prefix);
  }

  protected Enumeration getAllParameterNames() {
    return this.bundle.getKeys();
  }

  /**
   * Checking containsKey first turns an absent key into null instead of the
   * MissingResourceException that getString throws.
   */
  protected Object getRawObject(String name) {
    return bundle.containsKey(name) ? bundle.getString(name) : null;
  }
}
