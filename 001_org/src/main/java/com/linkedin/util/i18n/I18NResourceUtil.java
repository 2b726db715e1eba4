/*
 * Converts between resource base paths, locale-specific property file names and dotted bundle base
 * names used by the bundle loading code.
 */
package com.linkedin.util.i18n;

import java.util.Locale;

public class I18NResourceUtil {

  public static String toResourceName(String baseName, Locale locale)
  {
    // A ROOT locale gets no suffix; a ROOT-equal instance that is not the constant has an empty
    // string and also gets none.
    String localeString = locale == Locale.ROOT ? null : locale.toString();
    return toResourceName(baseName, localeString);
  }

  public static String toResourceName(String baseName, String localeString)
  {

    String resourceName = baseName;
    // do not include language specific file system path if locale is null or empty
    if (localeString != null && localeString.length() > 0)
    {
      resourceName += ("_" + localeString);
    }
    resourceName += ".properties";

    return resourceName;
  }
  
  /**
   * Cuts at the last dot anywhere, directories included: "/jsp/home.jsp" gives "jsp.home", but
   * "/a.b/c" gives "a".
   */
  public static String toResourceBundleBaseName(String basePath)
  {
    // remove extension
    String baseName = basePath;

    int lastIndex = basePath.lastIndexOf('.');
    if (lastIndex != -1)
    {
      baseName = basePath.substring(0, lastIndex);
    }

    // remove leading slash
    if (baseName.startsWith("/"))
    {
      baseName = baseName.substring(1);
    }

    return baseName.replaceAll("/", ".");
  }

  /**
   * Only a leading "jsp/" is removed: "jsp/home" gives "home", while other paths are returned
   * unchanged.
   */
  public static String toResourceBaseName(String resourceBundleBaseName)
  {
    if (resourceBundleBaseName.startsWith("jsp/"))
    {
      return resourceBundleBaseName.substring(4);
    }
    
    return resourceBundleBaseName;
  }

}
