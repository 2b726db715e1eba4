package com.linkedin.util.i18n;

import java.util.Locale;
import java.util.Map;

import org.lorleto.util.io.resource.Resource;

/**
  * 
  * Defines an internationlized message bundle.
   *
 */
public interface I18NMessageBundle
{

  /**
   * 
   * Looks up the message pattern for a key of the given resource and formats it with the given arguments.
   * 
   * @param resource the resource the messages belong to
   * @param key in the resourceBundle to get the messages
   * @param locale to get the messages for
   * @param defaultLocale fall back locale
   * @param htmlize true if the args need to be htmlized
   * @param msgFormatEnv environment for the message formatter
   * @param args arguments for the messages
   */
  public String getMessage(Resource resource, String key, Locale locale, Locale defaultLocale, boolean htmlize, Map<String, Object> msgFormatEnv, Object...args) throws I18NMessageBundleException;
  
  /**
   * Same lookup as the varargs form, but message arguments are supplied as named entries in argMap
   * rather than by position.
   */
  public String getMessage(Resource resource, String key, Locale locale, Locale defaultLocale, boolean htmlize, Map<String, Object> msgFormatEnv, Map<String, Object>  argMap) throws I18NMessageBundleException;

  /**
   * 
   * Retrieves a Map<String, String> of all key/values in a I18NResourceBundle for one locale.
   * 
   * @param resource the resource the messages belong to
   * @param locale to get the messages for
   * @param defaultLocale fall back locale
   * @return map of keys to message strings
   * @throws I18NMessageBundleException is thrown if the resource bundle can't be retrieved
   */
  public Map<String, String> getMessageMap(Resource resource, Locale locale, Locale defaultLocale) throws I18NMessageBundleException;

}
