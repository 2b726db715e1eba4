/*
 * Resolves message patterns from property bundles and formats them with the caller's arguments.
 * Both public getMessage variants go through validateAndGetMessage, which tries four sources in
 * order: the page bundle for the requested locale (or ROOT), the global bundle for that locale,
 * then the page and global bundles for the system default locale. It throws if none of them has
 * the key. Bundles load lazily and are cached as Futures in concurrent maps, so threads asking for
 * the same bundle wait on one shared load, and a failed load is removed so a later call retries.
 * One shared instance is used, and a static dev flag lets changed page bundle files be reloaded.
 */
package com.linkedin.util.i18n;

import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import net.java.dev.msg.xmsg.XMessageFormat;

import org.lorleto.log.Log;
import org.lorleto.util.i18n.I18nUtil;
import org.lorleto.util.io.resource.Resource;

/**
 * 
 * This is the default i18n message bundle that abstracts message string retrieval from
 * property files.
 *
 */
public class I18NMessageBundleImpl implements I18NMessageBundle
{
  /**
   * The global base path is resolved against the root of whichever resource triggers the load,
   * e.g. "/global_fr_FR.properties" for fr_FR.
   */
  private static final String             GLOBAL_RESOURCES_BASE_NAME                      = "/global";

  /**
   * Set only by getInstance(boolean) and read only by canReload; while it is false, cached page
   * bundles are never reloaded.
   */
  private static boolean _isDev = false;
  
  private static final String                  MODULE                                                 = I18NMessageBundleImpl.class.getName();

  private static final Log                     LOG                                                    = Log.getLog(MODULE);
  
  /**
   * Keyed by locale alone: the first resource to load a locale's global bundle supplies the root
   * it is read from, and every later resource shares that bundle.
   */
  private ConcurrentHashMap<Locale, Future<I18NResourceBundle>>                 _globalResourceBundle                                  = new ConcurrentHashMap<Locale, Future<I18NResourceBundle>>();

  /**
   * Keyed first by resource.getPath(), then by locale; the inner maps are created on demand by
   * getLocaleToResourceBundleMap.
   */
  private ConcurrentHashMap<String, ConcurrentHashMap<Locale, Future<I18NResourceBundle>>>  _pageNameToMapOfLocaleToMessageBundle                = new ConcurrentHashMap<String, ConcurrentHashMap<Locale, Future<I18NResourceBundle>>>();

  private static final I18NMessageBundle _instance = new I18NMessageBundleImpl();
  
  private I18NMessageBundleImpl()
  {
  }

  public static I18NMessageBundle getInstance()
  {
    return _instance;
  }
  
  /**
   * Writes the static flag on every call, so the last caller decides dev mode for every user of
   * the shared instance.
   */
  public static I18NMessageBundle getInstance(boolean isDev)
  {
    _isDev = isDev;
    return _instance;
  }

  /**
   * 
   * @param resource the resource the messages belong to
   * @param key in the resourceBundle to get the messages
   * @param locale to get the messages for
   * @param systemDefaultLocale fall back locale
   * @param htmlize true if the args needs to be htmlized, false otherwise
   * @param msgFormatEnv environment for the message formatter
   * @param args arguments for the messages
   * @return the formatted message
   * @throws I18NMessageBundleException
   */
  @Override
  public String getMessage(Resource resource,
                           String key,
                           Locale locale,
                           Locale systemDefaultLocale,
                           boolean htmlize,
                           Map<String, Object> msgFormatEnv,
                           Object...args) throws I18NMessageBundleException
  {
    // Throws I18NMessageBundleException when the key is missing from all four fallback sources.
    String pattern = validateAndGetMessage(resource, key, locale, systemDefaultLocale);
    
    // prepare args for java message formatter
    Object [] fmtArguments = I18nUtil.prepareArguments(htmlize, args);
    // Receives the caller's locale as given, which may be null even though the lookup fell back to
    // ROOT.
    return XMessageFormat.format(pattern, fmtArguments, locale, msgFormatEnv);
  }

  @Override
  public String getMessage(Resource resource,
                           String key,
                           Locale locale,
                           Locale systemDefaultLocale,
                           boolean htmlize,
                           Map<String, Object> msgFormatEnv,
                           Map<String, Object> argMap) throws I18NMessageBundleException
  {
    // Same lookup as the varargs variant; only the argument form differs.
    String pattern = validateAndGetMessage(resource, key, locale, systemDefaultLocale);

    // prepare args for java message formatter
    I18nUtil.prepareArguments(htmlize, argMap);
    
    // The return value of prepareArguments is not kept, so the formatter is handed the caller's
    // own argMap object.
    return XMessageFormat.format(pattern, argMap, locale, msgFormatEnv);
  }

  /**
   * Example with locale fr_FR and system default en_US: the fr_FR page bundle, the fr_FR global
   * bundle, the en_US page bundle, then the en_US global bundle. A missing properties file yields
   * an empty cached bundle, so its lookups return null and the chain moves on instead of failing.
   */
  private String validateAndGetMessage(Resource resource,
                                       String key,
                                       Locale locale,
                                       Locale systemDefaultLocale) throws I18NMessageBundleException
  {
    validateRequiredMethodArgs(resource, key, locale, systemDefaultLocale);

    String pattern = null;

    // FALL BACK 1: fall back to root if locale is not specified
    Locale localeToUse = locale;

    if (localeToUse == null)
    {
      // With ROOT the file name gets no locale suffix, so "/jsp/home" is read as
      // "/jsp/home.properties".
      localeToUse = Locale.ROOT;
    }
    
    // lookup the page bundle
    pattern = getMessage(resource, key, localeToUse);

    // If we still haven't gotten a pattern then use the global bundle we loaded
    if (pattern == null)
    {
      pattern = getMessageFromGlobalBundle(resource, key, localeToUse);
      
      // FALL BACK 2: fall back to system default locale
      if (pattern == null)
      {
        // The validation only ensures that one of the two locales is non-null, so with a null
        // system default the last two steps are skipped and the exception follows.
        pattern = (systemDefaultLocale == null) ? null : getMessage(resource, key, systemDefaultLocale);
        
        // lookup the global bundle again
        if (pattern == null)
        {
          pattern = (systemDefaultLocale == null) ? null : getMessageFromGlobalBundle(resource, key, systemDefaultLocale);
          
          // still pattern is null, let's throw exception
          if (pattern == null)
          {
            // The message reports the locale the caller passed, which is null when the lookup
            // started from ROOT.
            throw new I18NMessageBundleException("Cannot find i18n resource: "
                                                 + resource.getPath() + " key '" + key
                                                 + "' for locale: " + locale
                                                 + " (system locale is " + systemDefaultLocale + ")");
          }
        }
      }
    }

    return pattern;
  }
  
  /**
   * getResourceBundle never returns null as shown; it returns a bundle (possibly empty) or throws.
   * The system default is therefore used only when locale is null, and a missing page file for a
   * given locale yields an empty map rather than a fallback. If both locales are null, the
   * ConcurrentHashMap lookup with a null key throws NullPointerException.
   */
  @Override
  public Map<String, String> getMessageMap(Resource resource, Locale locale, Locale systemDefaultLocale) throws I18NMessageBundleException
  {
    I18NResourceBundle bundle = null;
    Locale localeToUse = locale;
    if (localeToUse != null)
    {
      bundle = getResourceBundle(resource, localeToUse);
    }
    if (bundle == null)
    {
      bundle = getResourceBundle(resource, systemDefaultLocale);
    }

    return (bundle != null ? bundle.getLookupMap() : null);
  }

  /**
   * Enforces the preconditions of validateAndGetMessage: a non-null resource and key, and at least
   * one non-null locale.
   */
  private void validateRequiredMethodArgs(Resource resource,
                                          String key,
                                          Locale locale,
                                          Locale systemDefaultLocale)
  {
    if (resource == null)
    {
      throw new NullPointerException("Resource argument can't be null");
    }
    if (key == null)
    {
      throw new NullPointerException("key argument can't be null");
    }
    if (locale == null && systemDefaultLocale == null)
    {
      throw new NullPointerException("both locale and systemDefaultLocale argument can't be null");
    }
  }

  /**
   * Returns null when the key is absent from the global bundle, which lets validateAndGetMessage
   * continue to its next fallback.
   */
  private String getMessageFromGlobalBundle(Resource resource,
                                            String key,
                                            Locale locale) throws I18NMessageBundleException
  {
    if (locale == null)
    {
      throw new NullPointerException("global bundle: locale is null, key is: " + key
                                     + " reosurce path: " + resource.getPath());
    }
    
    I18NResourceBundle resourceBundle = getGlobalResourceBundle(resource, locale);

    if (resourceBundle != null)
    {
      return resourceBundle.getString(key);
    }
    else
    {
      return null;
    }
  }
  
  /**
   * The first thread to see no Future for a locale builds a FutureTask and publishes it with
   * putIfAbsent; only the thread whose insert wins runs it, and the others block in get() on the
   * winner's load. On a dev reload the new task replaces the entry with put and is always run by
   * the current thread.
   */
  private I18NResourceBundle getResourceBundle(Resource resource,
                                               Locale locale) throws I18NMessageBundleException
  {
    ConcurrentHashMap<Locale, Future<I18NResourceBundle>> localeToResourceBundleMap = getLocaleToResourceBundleMap(resource);
    Future<I18NResourceBundle> f = localeToResourceBundleMap.get(locale);
    try
    {
      // f.get() here may block on a load still running in another thread, and rethrows that load's
      // failure as ExecutionException, which the catch block below handles.
      if (f == null || canReload(f.get(), locale))
      {
        Callable<I18NResourceBundle> rbCallable = new ResourceBundleLoaderCallable(resource, locale);
        FutureTask<I18NResourceBundle> ft = new FutureTask<I18NResourceBundle>(rbCallable);
        if (f == null)
        {
          f = localeToResourceBundleMap.putIfAbsent(locale, ft);
        }
        else
        {
          localeToResourceBundleMap.put(locale, ft);
          f = null;
        }
        if (f == null)
        {
          f = ft;
          ft.run();
        }
      }

      // Any failure inside the callable surfaces here as ExecutionException and is wrapped by the
      // catch below.
      return f.get();
    }
    catch (Exception e)
    {
      // Two-argument remove drops the entry only if it still holds this Future, so a newer load
      // placed by another thread survives.
      localeToResourceBundleMap.remove(locale, f);
      throw new I18NMessageBundleException("Unable to retrieve resource bundle for resource: "
                                           + " "
                                           + resource.getPath()
                                           + " and locale: "
                                           + locale, e);
    }

  }

  /**
   * If two threads race, putIfAbsent hands the loser the winner's map, so every thread ends up
   * caching into the same inner map for a path.
   */
  private ConcurrentHashMap<Locale, Future<I18NResourceBundle>> getLocaleToResourceBundleMap(Resource resource)
  {
    ConcurrentHashMap<Locale, Future<I18NResourceBundle>> localeToResourceBundleMap = _pageNameToMapOfLocaleToMessageBundle.get(resource.getPath());
    
    if (localeToResourceBundleMap == null)
    {
      ConcurrentHashMap<Locale, Future<I18NResourceBundle>> newLocaleToResourceBundleMap = 
        new ConcurrentHashMap<Locale, Future<I18NResourceBundle>>();
      
      localeToResourceBundleMap = _pageNameToMapOfLocaleToMessageBundle.putIfAbsent(resource.getPath(), 
                                                                                    newLocaleToResourceBundleMap);
      
      if (localeToResourceBundleMap == null)
      {
        localeToResourceBundleMap = newLocaleToResourceBundleMap;
      }
    }
    
    return localeToResourceBundleMap;
  }

  /**
   * Returns null when the key is absent, so the caller can fall back to the next source.
   */
  private String getMessage(Resource resource,
                            String key,
                            Locale locale) throws I18NMessageBundleException
  {
    I18NResourceBundle bundle = getResourceBundle(resource, locale);
    if (bundle == null)
    {
      return null;
    }
    return bundle.getString(key);
  }

  /**
   * Same load-once scheme as getResourceBundle, but with no reload check, so global bundles stay
   * cached even in dev mode.
   */
  private I18NResourceBundle getGlobalResourceBundle(Resource resource,
                                                     Locale locale) throws I18NMessageBundleException
  {
    Future<I18NResourceBundle> f = _globalResourceBundle.get(locale);
    if (f == null)
    {
      Callable<I18NResourceBundle> rbCallable = new ResourceBundleLoaderCallable(GLOBAL_RESOURCES_BASE_NAME, resource, locale);
      FutureTask<I18NResourceBundle> ft = new FutureTask<I18NResourceBundle>(rbCallable);
      f = _globalResourceBundle.putIfAbsent(locale, ft);
      if (f == null)
      {
        f = ft;
        ft.run();
      }
    }
    try
    {
      return f.get();
    }
    catch (Exception e)
    {
      _globalResourceBundle.remove(locale, f);
      throw new I18NMessageBundleException("Unable to retrieve resource bundle for resource: "
                                           + " "
                                           + GLOBAL_RESOURCES_BASE_NAME
                                           + " and locale: "
                                           + locale, e);
    }
  }
  
  /**
   * Compares the file's lastModified with the bundle's load time. Any exception, for example from
   * a resource that has no file or from an empty bundle whose getResource() is null, counts as not
   * modified. A missing file reports lastModified 0, so it is never newer than the load time.
   */
  private boolean canReload(I18NResourceBundle rb, Locale locale)
  {
    boolean isModified = false;

    if (!_isDev)
    {
      return false;
    }

    try
    {
      String resourceName = I18NResourceUtil.toResourceName(rb.getResourceBasePath(), locale);
      Resource resource = rb.getResource().getRootResource().createRelative(resourceName);
      isModified = (resource.getFile().lastModified() > rb.getLastLoadedTime());
    }
    catch (Exception e)
    {
    }
    return isModified && _isDev;
  }

  /**
   * The three-argument constructor fixes the base path (used for the global bundle); otherwise
   * call() derives the path from the resource path.
   */
  private static class ResourceBundleLoaderCallable implements Callable<I18NResourceBundle>
  {
    private String  _resourceBasePath;
    private Resource _resource;
    private Locale  _locale;

    public ResourceBundleLoaderCallable(String resourceBasePath,
                                        Resource resource,
                                        Locale locale)
    {
      this(resource, locale);
      _resourceBasePath = resourceBasePath;
    }

    public ResourceBundleLoaderCallable(Resource resource,
                                        Locale locale)
    {
      _resource = resource;
      _locale = locale;
    }

    @Override
    public I18NResourceBundle call() throws InterruptedException,
                                    I18NMessageBundleException
    {
      boolean handleMissingResource = false;
      I18NResourceBundle rb = null;
      String resourceBasePath = _resourceBasePath;

      try
      {
        if (resourceBasePath == null)
        {
          resourceBasePath = _resource.getPath();
          // Cuts at the last dot in the file name only: "/jsp/home.jsp" gives "/jsp/home", and
          // "/a.b/c" is kept as is.
          int index = resourceBasePath.lastIndexOf('.');
          if (index != -1 && index > resourceBasePath.lastIndexOf('/'))
          {
            resourceBasePath = resourceBasePath.substring(0, index);
          }
        }
        
        // A missing file becomes an empty bundle below, and that bundle is cached. Its null
        // resource makes canReload fail, so a file added later is not picked up by the dev reload
        // check.
        rb = new I18NResourceBundle(resourceBasePath, _locale, _resource);
      }
      catch (FileNotFoundException fnfe)
      {
        handleMissingResource = true;
      }
      catch (MissingResourceException e)
      {
        handleMissingResource = true;
      }
      catch (Exception e)
      {
        // The wrapped exception is stored by the FutureTask and rethrown from get(), after which
        // the caller removes the cache entry.
        throw new I18NMessageBundleException("Unable to retrieve resource bundle for resource: "
                                             + " "
                                             + _resource.getPath()
                                             + " and locale: "
                                             + _locale, e);
      }

      if (handleMissingResource)
      {
        try
        {
          // The empty bundle keeps the derived base path and locale, so later lookups on it simply
          // return null.
          rb = I18NResourceBundle.createEmptyResourceBundle(resourceBasePath, _locale);
        }
        catch (Exception e)
        {
          throw new I18NMessageBundleException("Unable to retrieve resource bundle for resource: "
                                               + " "
                                               + _resource.getPath()
                                               + " and locale: "
                                               + _locale, e);
        }
      }

      return rb;
    }
  }
}
