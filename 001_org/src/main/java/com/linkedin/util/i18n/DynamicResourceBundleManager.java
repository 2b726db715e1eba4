package com.linkedin.util.i18n;

import com.linkedin.util.concurrent.ShutdownableThreadPoolExecutor;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.InitializingBean;
import org.lorleto.log.Log;
import org.lorleto.util.Shutdownable;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.reflect.ClassLoaderChain;
import org.lorleto.util.reflect.ReflectUtils;

/**
 * Dynamic resource bundle manager implementation
 *
 */
public final class DynamicResourceBundleManager implements Shutdownable, InitializingBean {

  private static final Log log = Log.getLog(DynamicResourceBundleManager.class.getCanonicalName());

  private static DynamicResourceBundleManager _manager = null;
  private static String _languagePackRoot = null;
  private static ShutdownableThreadPoolExecutor _shutdownableExecutorService = null;

  @Deprecated
  public static final Locale STATIC_SOURCE_LOCALE = Locales.STATIC_SOURCE;
  @Deprecated
  public static final Locale DYNAMIC_SOURCE_LOCALE = Locales.DYNAMIC_SOURCE;
  @Deprecated
  public static final Locale KEY_LABEL_LANGUAGE_LOCALE = Locales.KEY_LABEL;
  @Deprecated
  public static final Locale DOUBLE_WIDTH_LANGUAGE_LOCALE = Locales.DOUBLE_WIDTH;

  private static final ResourceBundle JSP_KEY_LABEL_RESOURCE_BUNDLE = new ResourceBundle() {
    @Override
    protected Object handleGetObject(String key) {
      return key;
    }

    @Override
    public Enumeration<String> getKeys() {
      return null;
    }
  };

  // matches language pack jar names such as en_US*.jar, capturing language and country
  private static Pattern LANGUAGE_PACK_FILE_NAME_PATTERN = Pattern
      .compile("([a-z]{2})_([A-Z]{2}).*\\.jar");

  private static final ClassLoader EMPTY_CLASSLOADER = new DynamicResourceBundleFallBackClassLoader(
      null);

  /**
   * Keeps a locale's static bundle apart from its dynamic bundle, which is cached under the plain
   * key. Example: "static:messages_fr_FR" versus "messages_fr_FR".
   */
  private static final String CACHE_KEY_PREFIX_FOR_STATIC_NON_SOURCE_LOCALE = "static:";

  // <language pack file name, last modified time>
  private static Map<String, Long> _lastLoadTimeForLanguagePacks = new HashMap<String, Long>(40,
      0.1f);
  // <locale, last modified time>
  private static Map<Locale, Long> _lastLoadTimeForLocale = new HashMap<Locale, Long>(40, 0.1f);
  // <locale, classloader>
  private static Map<Locale, ClassLoader> _classLoaderCache = new HashMap<Locale, ClassLoader>(40,
      0.1f);
  /**
   * Guards _classLoaderCache and the swap of a locale's loader against concurrent bundle creation.
   */
  private static final ReadWriteLock _classLoaderReadWriteLock = new ReentrantReadWriteLock();

  // <cache key, bundle>
  private static ConcurrentHashMap<String, ResourceBundle> _cachedBundles = new ConcurrentHashMap<String, ResourceBundle>(
      100, 0.75f, 40);
  // <locale, dynamic bundles to refresh>
  private static Map<Locale, List<ResourceBundle>> _locale2BundlesMap = new ConcurrentHashMap<Locale, List<ResourceBundle>>(
      40, 0.1f);

  /**
   * Poll interval in millis. Defaults to 1 minute. The system scans the file
   * system for updates with this interval.
   */
  private long _pollIntervalInMillis = 1 * 60 * 1000l; // 1 minute

  /**
   * While false, every static entry point uses plain ResourceBundle lookup and no packs are
   * scanned.
   */
  private boolean _isEnabled = false;

  /**
   * Append-only list without duplicates. Insertion at an index, replacement and removal are all
   * rejected, so positions recorded during a refresh stay valid.
   */
  private class UniqueArrayList<K> extends ArrayList<K> {
    private Set<K> _hashSet = new HashSet<K>();

    public UniqueArrayList() {
      super();
    }

    @Override
    public boolean contains(Object e) {
      return _hashSet.contains(e);
    }

    @Override
    public boolean add(K e) {
      // The check and the append happen under one lock, so concurrent registrations cannot add the
      // same bundle twice.
      synchronized (_hashSet) {
        if (!_hashSet.contains(e)) {
          _hashSet.add(e);
          return super.add(e);
        } else {
          return false;
        }
      }
    }

    @Override
    public void add(int index, K element) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection<? extends K> c) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int index, Collection<? extends K> c) {
      throw new UnsupportedOperationException();
    }

    @Override
    public K set(int index, K element) {
      throw new UnsupportedOperationException();
    }

    @Override
    public K remove(int index) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object o) {
      throw new UnsupportedOperationException();
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> c) {
      throw new UnsupportedOperationException();
    }
  }

  private DynamicResourceBundleManager() {
  }

  public static DynamicResourceBundleManager instance() {
    if (_manager == null) {
      synchronized (DynamicResourceBundleManager.class) {
        if (_manager == null) {
          _manager = new DynamicResourceBundleManager();
        }
      }
    }
    return _manager;
  }

  /**
   * Reloads changed language packs if the dynamic resource bundle system is enabled.
   */
  public static void refresh() {
    if (instance()._isEnabled) {
      instance().refreshBundles();
    }
  }

  /**
   * Only stops the service while enabled. Clearing the reference lets afterPropertiesSet start a
   * new one.
   */
  @Override
  public void shutdown() {
    if (_isEnabled) {
      if (_shutdownableExecutorService != null) {
        _shutdownableExecutorService.shutdown();
        _shutdownableExecutorService = null;
      }
    }
  }

  @Override
  public void waitForShutdown() throws InterruptedException, IllegalStateException {
    if (_isEnabled) {
      if (_shutdownableExecutorService != null) {
        _shutdownableExecutorService.shutdown();
        _shutdownableExecutorService.waitForShutdown();
        _shutdownableExecutorService = null;
      }
    }
  }

  @Override
  public void waitForShutdown(long timeoutInMillis) throws InterruptedException,
      IllegalStateException, TimeOutException {
    if (_isEnabled) {
      if (_shutdownableExecutorService != null) {
        _shutdownableExecutorService.shutdown();
        _shutdownableExecutorService.waitForShutdown(timeoutInMillis);
        _shutdownableExecutorService = null;
      }
    }
  }

  /**
   * The first refresh runs synchronously, so a missing or unset pack folder aborts startup.
   * Because the scheduled task starts with zero delay, a second refresh follows immediately. A
   * scheduled run that fails is logged, and later runs go on.
   */
  @Override
  public void afterPropertiesSet() throws Exception {
    if (_isEnabled) {
      if (_shutdownableExecutorService == null) {
        synchronized (DynamicResourceBundleManager.class) {
          if (_shutdownableExecutorService == null) {
            log.info("Starting resource bundle refresh service");
            log.info("- path to language packs: " + _languagePackRoot);
            log.info("- polling interval: " + _pollIntervalInMillis + " ms");
            refreshBundles();
            // A single thread, so scheduled refreshes never overlap.
            ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
            executorService.scheduleAtFixedRate(new Runnable() {
              @Override
              public void run() {
                try {
                  refreshBundles();
                } catch (RuntimeException ex) {
                  log.warn(String.format("Resource bundle refresh failed: %s", ex));
                }
              }
            }, 0L, _pollIntervalInMillis, TimeUnit.MILLISECONDS);
            _shutdownableExecutorService = new ShutdownableThreadPoolExecutor((ThreadPoolExecutor) executorService);
            _shutdownableExecutorService.start();
          }
        }
      }
    } else {
      log.info("Resource bundle refresh service disabled");
    }
  }

  /**
   * Writes a static field, so the value is shared by every instance.
   */
  public void setLanguagePackRootDir(String languagePackRoot) {
    _languagePackRoot = languagePackRoot;
  }

  public void setEnabled(boolean isEnabled) {
    _isEnabled = isEnabled;
  }

  /**
   * Read only when afterPropertiesSet schedules the task, so later changes do not affect a running
   * schedule. A value of zero or less makes scheduleAtFixedRate throw IllegalArgumentException.
   */
  public void setPollIntervalInMillis(long pollIntervalInMillis) {
    _pollIntervalInMillis = pollIntervalInMillis;
  }

  /**
   * Returns null while disabled.
   */
  public static File[] getLanguagePackFiles() {
    if (instance()._isEnabled) {
      return instance().findJarFiles();
    }
    return null;
  }

  /**
   * Checks if dynamic resource bundle system is enabled or not
   *
   */
  public static boolean isEnabled() {
    return instance()._isEnabled;
  }

  /**
   * Returns <code>true</code> if input locale represents a meta locale.
   *
   * @see Locales#isMetaLocale(Locale)
   */
  public static boolean isMetaLanguageLocale(Locale locale) {
    return Locales.isMetaLocale(locale);
  }

  /**
   * The set of locales recognized as meta languages. These locales do not
   * represent a real world language but map to contexts, e.g. static source etc.
   *
   * @see Locales#META_LOCALES
   *
   */
  public static Set<Locale> getMetaLanguageLocales() {
    return Locales.META_LOCALES;
  }

  /**
   * Gets the {@link ResourceBundle} for the specified base bundle name and locale. Ensure that
   * static source bundles are required for the request.
   *
   * @see #getBundle(String, Locale, boolean)
   */
  public static ResourceBundle getBundle(String baseName, Locale l) {
    return getBundle(baseName, l, true);
  }

  /**
   * Gets the {@link ResourceBundle} for the specified base bundle name and locale. If
   * the isStaticSourceBundleRequired flag is set to <code>true</code>, a
   * {@link MissingResourceException} may be thrown when a static source bundle is not found.
   *
   * @param baseName name for the resource bundle.
   * @param l locale for the resource bundle
   * @param isStaticSourceBundleRequired <code>true</code> if the static source bundle is required
   * @return resource bundle corresponding to the base name and locale.
   */
  public static ResourceBundle getBundle(String baseName, Locale l, boolean isStaticSourceBundleRequired) {
    // When disabled, this manager neither caches nor refreshes bundles.
    if (isEnabled()) {
      return instance().doGetBundle(baseName, l, isStaticSourceBundleRequired);
    } else {
      return ResourceBundle.getBundle(baseName, l, ClassLoaderChain.createChain(
          DynamicResourceBundleManager.class.getClassLoader(),
          ReflectUtils.getDefaultClassLoader()));
    }
  }

  private ResourceBundle doGetBundle(String baseName, Locale locale,
      boolean isStaticSourceBundleRequired) {
    ResourceBundle resultBundle;
    // Any bundle already built for this exact base name and locale is returned before a class
    // loader chain is created.
    resultBundle = _cachedBundles.get(makeCacheKey(baseName, locale));
    if (resultBundle != null) {
      return resultBundle;
    }

    // class loader for the static source bundles
    ClassLoader loader = ClassLoaderChain.createChain(getClass().getClassLoader(), ReflectUtils.getDefaultClassLoader());
    final Locale staticSourceLocale = DynamicResourceUtils.getSourceLocale(baseName, loader);

    // check if the key label locale has been requested
    if (Locales.KEY_LABEL.equals(locale)) {
      // Key label bundles are cached but never refreshed.
      resultBundle = _cachedBundles.get(makeCacheKey(baseName, Locales.KEY_LABEL));
      if (resultBundle == null) {
        resultBundle = ResourceBundle.getBundle(baseName, Locales.KEY_LABEL, loader,
            new DynamicKeyLabelBundleControl(staticSourceLocale));
        registerBundle(false, resultBundle, baseName, Locales.KEY_LABEL);
      }
      return resultBundle;
    }

    // load the static source locale bundle
    resultBundle = _cachedBundles.get(makeCacheKey(baseName, Locales.STATIC_SOURCE));
    if (resultBundle == null) {
      try {
        resultBundle = ResourceBundle.getBundle(baseName, staticSourceLocale, loader,
            new StaticResourceBundleControl());
        registerBundle(false, resultBundle, baseName, Locales.STATIC_SOURCE);
      } catch (MissingResourceException ex) {
        // propagate the exception only if required
        if (isStaticSourceBundleRequired) {
          throw ex;
        }
      }
    }

    final ResourceBundle staticSourceBundle = resultBundle;
    // is it the static source locale ?
    if (Locales.STATIC_SOURCE.equals(locale)) {
      // This can be null if the static source bundle was missing and not required.
      return staticSourceBundle;
    }

    // not the static source locale, so create the dynamic source bundle
    // (with delegation to the static source one)
    resultBundle = createDynamicResourceBundle(baseName, staticSourceLocale, Locales.DYNAMIC_SOURCE,
        staticSourceBundle);

    // source locale or dynamic source requested: return the dynamic source bundle
    if (staticSourceLocale.equals(locale) || Locales.DYNAMIC_SOURCE.equals(locale)) {
      return resultBundle;
    }

    // double width locale: derived from the dynamic source bundle
    if (Locales.DOUBLE_WIDTH.equals(locale)) {
      return createDoubleWidthResourceBundle(baseName, resultBundle);
    }

    // other locales: first attempt to get a static resource for the requested locale
    // (note that these have different cache key!)
    ResourceBundle staticResourceBundle = _cachedBundles.get(makeCacheKey(
        CACHE_KEY_PREFIX_FOR_STATIC_NON_SOURCE_LOCALE + baseName, locale));
    if (staticResourceBundle == null) {
      try {
        staticResourceBundle = ResourceBundle.getBundle(baseName, locale, loader,
            new StaticResourceBundleControl());
        resultBundle = new StaticResourceBundleDelegator(baseName, staticResourceBundle,
            resultBundle);
        // register the static bundle
        registerBundle(false, resultBundle,
            CACHE_KEY_PREFIX_FOR_STATIC_NON_SOURCE_LOCALE + baseName, locale);
      } catch (MissingResourceException ex) {
        // ignore since this is a fall back operation
      }
    } else {
      resultBundle = staticResourceBundle;
    }
    return createDynamicResourceBundle(baseName, locale, locale, resultBundle);
  }

  static ResourceBundle getJspBundle(String baseName, Locale l, ClassLoader loader) {
    return instance().doGetJspBundle(baseName, l, loader);
  }

  private ResourceBundle doGetJspBundle(String baseName, Locale l, ClassLoader loader) {
    // A null locale is treated as the root locale.
    if (l == null) {
      l = Locale.ROOT;
    }

    ResourceBundle resultBundle;
    // Root bundles are never registered here, so a cache hit needs registration from elsewhere.
    // Otherwise every call loads them again.
    if (Locale.ROOT.equals(l)) {
      resultBundle = _cachedBundles.get(makeCacheKey(baseName, Locale.ROOT));
      if (resultBundle == null) {
        resultBundle = ResourceBundle.getBundle(baseName, l, loader,
            new DynamicMapResourceBundleControl());
      }
      return resultBundle;
    }

    if (Locales.KEY_LABEL.equals(l)) {
      // Each key is returned as its own value.
      return JSP_KEY_LABEL_RESOURCE_BUNDLE;
    }

    Locale sourceLocale = DynamicResourceUtils.getSourceLocale(baseName, loader);

    DynamicMapResourceBundleControl bundleControl = new DynamicMapResourceBundleControl();

    resultBundle = _cachedBundles.get(makeCacheKey(baseName, Locales.STATIC_SOURCE));
    if (resultBundle == null) {
      resultBundle = ResourceBundle.getBundle(baseName, sourceLocale, loader, bundleControl);
      registerBundle(false, resultBundle, baseName, Locales.STATIC_SOURCE);
    } else {
      // reload the properties only. do not create a new bundle
      ResourceBundle newResultBundle = ResourceBundle.getBundle(baseName, sourceLocale, loader,
          bundleControl);
      // replace the existing lookup with the new lookup
      ((DynamicMapResourceBundle) resultBundle).setLookup(((DynamicMapResourceBundle) newResultBundle).getLookup());
    }

    final ResourceBundle staticSourceBundle = resultBundle;
    // is it the static source locale ?
    if (Locales.STATIC_SOURCE.equals(l)) {
          return staticSourceBundle;
    }

    // not the static source locale, so create the dynamic source bundle
    // (with delegation to the static source one)
    resultBundle = createDynamicResourceBundle(baseName, sourceLocale, Locales.DYNAMIC_SOURCE,
        staticSourceBundle);

    // source locale or dynamic source requested: return the dynamic source bundle
    if (sourceLocale.equals(l) || Locales.DYNAMIC_SOURCE.equals(l)) {
      return resultBundle;
    }

    // double width locale: derived from the dynamic source bundle
    if (Locales.DOUBLE_WIDTH.equals(l)) {
      return createDoubleWidthResourceBundle(baseName, resultBundle);
    }

    // other locales: get a static resource for the requested locale
    // (note that these have different cache key!)
    bundleControl = new DynamicMapResourceBundleControl(resultBundle);
    ResourceBundle staticResourceBundle = _cachedBundles.get(makeCacheKey(
        CACHE_KEY_PREFIX_FOR_STATIC_NON_SOURCE_LOCALE + baseName, l));
    if (staticResourceBundle == null) {
      staticResourceBundle = ResourceBundle.getBundle(baseName, l, loader, bundleControl);
      registerBundle(false, staticResourceBundle,
          CACHE_KEY_PREFIX_FOR_STATIC_NON_SOURCE_LOCALE + baseName, l);
    } else {
      // reload the properties only. do not create a new bundle
      ResourceBundle newResultBundle = ResourceBundle.getBundle(baseName, l, loader, bundleControl);
      // replace the existing lookup with the new lookup
      ((DynamicMapResourceBundle) staticResourceBundle).setLookup(((DynamicMapResourceBundle) newResultBundle).getLookup());
    }
    return createDynamicResourceBundle(baseName, l, l, staticResourceBundle);
  }

  private ResourceBundle createDoubleWidthResourceBundle(
      String baseName, ResourceBundle dynamicSourceBundle) {
    // Callers pass the dynamic source bundle. The result is cached under DOUBLE_WIDTH but not
    // registered for refresh.
    ResourceBundle resultBundle = DynamicResourceUtils.getDoubleWidthResourceBundle(dynamicSourceBundle);
    registerBundle(false, resultBundle, baseName, Locales.DOUBLE_WIDTH);
    return resultBundle;
  }

  private ResourceBundle createDynamicResourceBundle(String baseName,
      Locale locale, Locale goalLocale, ResourceBundle staticSourceBundle) {
    ResourceBundle resultBundle;
    resultBundle = _cachedBundles.get(makeCacheKey(baseName, goalLocale));
    if (resultBundle == null) {
      // acquire read lock for the classloader
      _classLoaderReadWriteLock.readLock().lock();
      try {
        ClassLoader classLoader = _classLoaderCache.get(locale);
        // No language pack has been loaded for this locale yet. The bundle is still registered, so
        // a pack that arrives later updates it through refreshBundles.
        if (classLoader == null) {
          log.warn(String.format(
              "Unable to find the classloader for locale %s! Using empty fallback class loader.",
              locale));
          classLoader = EMPTY_CLASSLOADER;
        }
        // create the dynamic bundle (with the given bundle as fallback)
        resultBundle = ResourceBundle.getBundle(baseName, locale, classLoader,
            new DynamicResourceBundleControl(staticSourceBundle));
        // Cached under both keys. For the dynamic source bundle, the source locale key and the
        // DYNAMIC_SOURCE key map to the same instance.
        registerBundle(true, resultBundle, baseName, locale, goalLocale);
      } finally {
        _classLoaderReadWriteLock.readLock().unlock();
      }
    }
    return resultBundle;
  }

  // returns the appropriate cache key based on the locale
  private String makeCacheKey(String baseName, Locale locale) {
    if (locale == null) {
      return baseName;
    }

    // For example, "messages" with fr_FR gives "messages_fr_FR". A null locale gives the base name
    // alone.
    return String.format("%s_%s", baseName, locale.toString());
  }

  private void registerBundle(boolean shouldBeRefreshed, ResourceBundle bundle, String baseName,
      Locale... locales) {
    for (Locale locale : locales) {
      _cachedBundles.put(makeCacheKey(baseName, locale), bundle);
    }
    // Only DynamicResourceBundle instances are tracked for refresh. They are keyed by the bundle's
    // own locale rather than the requested one, and re-registering the same bundle is ignored.
    if (shouldBeRefreshed && bundle instanceof DynamicResourceBundle) {
      Locale locale = bundle.getLocale();
      List<ResourceBundle> bundleRefreshlist = _locale2BundlesMap.get(locale);
      if (bundleRefreshlist == null) {
        synchronized (_locale2BundlesMap) {
          bundleRefreshlist = _locale2BundlesMap.get(locale);
          if (bundleRefreshlist == null) {
            bundleRefreshlist = new UniqueArrayList<ResourceBundle>();
            _locale2BundlesMap.put(locale, bundleRefreshlist);
          }
        }
      }
      bundleRefreshlist.add(bundle);
    }
  }

  public File[] findJarFiles() {
    // A null or blank root is rejected before any file access.
    if (_languagePackRoot == null || _languagePackRoot.trim().length() == 0) {
      throw new DynamicResourceException(String.format("%s has not been initialized",
          DynamicResourceBundleManager.class.getCanonicalName()));
    } else {
      File languagePackRootFile = new File(_languagePackRoot);
      if (!languagePackRootFile.exists()) {
        throw new DynamicResourceException(String.format(
            "langauge pack folder %s does not exist", _languagePackRoot));
      }

      File[] languagePacks = languagePackRootFile.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          // Accepts names such as "en_US.jar" or "de_DE-2.jar" and rejects "EN_us.jar". The match
          // must cover the whole name.
          return LANGUAGE_PACK_FILE_NAME_PATTERN.matcher(name).matches();
        }
      });
      // File.listFiles returns null if the path is not a directory or cannot be read.
      return languagePacks;
    }
  }

  /**
   * Synchronized so the scheduled task and the static refresh() never interleave. The load-time
   * maps are plain HashMaps written only here.
   */
  private synchronized void refreshBundles() {
    File[] languagePackFiles = findJarFiles();
    if (languagePackFiles == null) {
      throw new DynamicResourceException(String.format(
          "language pack folder %s cannot be listed", _languagePackRoot));
    }
    for (File file : languagePackFiles) {
      long lastModified = file.lastModified();
      // skip language packs that have not changed since the last load
      if (_lastLoadTimeForLanguagePacks.containsKey(file.getName())) {
        Long cachedLastModified = _lastLoadTimeForLanguagePacks.get(file.getName());
        // The Long is unboxed. Any different timestamp triggers a reload, earlier or later, while
        // an equal one skips the file.
        if (lastModified == cachedLastModified) {
          continue;
        }
      }

      log.info(String.format("loading language pack %s", file.getAbsolutePath()));

      Matcher matcher = LANGUAGE_PACK_FILE_NAME_PATTERN.matcher(file.getName());
      if (!matcher.find()) {
        throw new DynamicResourceException(String.format(
            "attempt to process invalid langauge pack '%s'", file.getName()));
      }
      // For "fr_FR-v2.jar" the groups are "fr" and "FR", giving Locale fr_FR. Two packs for the
      // same locale replace each other's loader.
      Locale locale = new Locale(matcher.group(1), matcher.group(2));

      URL[] urls = new URL[1];
      try {
        urls[0] = new URL("file:" + file.getAbsolutePath());
      } catch (MalformedURLException ex) {
        throw new DynamicResourceException(ex);
      }
      ClassLoader oldClassLoader = _classLoaderCache.get(locale);
      int bundleRefreshUpperBound = 0;
      // assign the latest classloader for the language pack, then update
      // the dynamic resource bundles registered for the locale
      ClassLoader newClassLoader = null;
      List<ResourceBundle> bundleRefreshList = null;
      // read parallel but write exclusive
      _classLoaderReadWriteLock.writeLock().lock();
      try {
        // The parent is null, so the URLClassLoader sees only this jar and never the application
        // class path. Bundles loaded through it can therefore come only from the language pack.
        newClassLoader = new DynamicResourceBundleFallBackClassLoader(new URLClassLoader(urls, null));
        _classLoaderCache.put(locale, newClassLoader);
        bundleRefreshList = _locale2BundlesMap.get(locale);
        if (bundleRefreshList != null) {
          // The list size is captured under the write lock. Bundles registered later are created
          // under the read lock after the swap, so they already use the new loader and need no
          // update. The list is append-only, so indices 0..size-1 stay valid outside the lock.
          bundleRefreshUpperBound = bundleRefreshList.size();
        } else {
          bundleRefreshUpperBound = 0;
        }
      } finally {
        _classLoaderReadWriteLock.writeLock().unlock();
      }
      // the old class loader has been replaced -- we can remove its caches now
      if (oldClassLoader != null) {
        // Runs after the lock is released. ResourceBundle caches entries per class loader, so the
        // replaced loader's entries would otherwise stay cached.
        ResourceBundle.clearCache(oldClassLoader);
      }

      log.info(String.format("update registered bundles for locale %s", locale));
      if (bundleRefreshList != null) {
        // only refresh the bundles present when the class loader was swapped
        for (int index = 0; index < bundleRefreshUpperBound; index++) {
          ResourceBundle bundle = bundleRefreshList.get(index);
          if (bundle instanceof DynamicResourceBundle) {
            DynamicResourceBundle dynamicResourceBundle = (DynamicResourceBundle) bundle;
            // Bundles of other types are left unchanged.
            dynamicResourceBundle.updateProperties(newClassLoader);
          }
        }
      }
      // Recorded only after the bundles are updated. If an exception is thrown earlier, the file
      // counts as unchanged on no poll and is loaded again next time.
      _lastLoadTimeForLanguagePacks.put(file.getName(), lastModified);
      _lastLoadTimeForLocale.put(locale, lastModified);
    }
  }
}
