/*
 * Builds per-locale maps of I18nBundle objects from a fixed set of resource bundle names. When a
 * scheduler is supplied, it also reloads those resources in the background without disturbing
 * readers. Two formatter class loaders are kept: getBundles hands out bundles wired to the active
 * and the inactive loader. The scheduled refresh reads a version value through a separate loader;
 * when that value changes, refresh loads every file through the inactive loader, switches each
 * handed-out bundle, fires the registered ResourceChanged callbacks and only then flips the active
 * index. Without a thread pool all refresh state is null, so refresh, callback registration and
 * loader switching do nothing. Subclasses supply create(Locale).
 */
package org.lorleto.util.formatters;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.lorleto.log.Log;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.i18n.I18nBundle;
import org.lorleto.util.reflect.ClassLoaderChain;
import org.lorleto.util.reflect.ReflectUtils;
import org.lorleto.util.threading.SimpleWeakLinkedList;

public abstract class GenericFormattersFactory<F extends Formatters> implements FormattersFactory<F>
{
    public static final String MODULE =
            "org.lorleto.util.formatters.GenericFormattersFactory";
    public static final Log log = Log.getLog(MODULE);
    
    /**
     * Loader used only to read the version bundle, kept apart so that clearing its cache before
     * each read leaves the formatter loaders' caches alone; it is null when refresh is off.
     */
    private final ClassLoader _versionLoader;

    public static final String VERSION_RESOURCE_NAME = "version";

    /**
     * Holds the factory only through a weak reference, so the scheduled task does not keep it
     * reachable; once the factory is collected, each run does nothing. Exceptions are caught
     * because one escaping a scheduleWithFixedDelay task would suppress every later run.
     */
    private class ResourceRefreshRunner implements Runnable {
    	WeakReference<GenericFormattersFactory<F>> _weakRef = null;
    	
    	public ResourceRefreshRunner(final GenericFormattersFactory<F> factory) {
    		_weakRef = new WeakReference<GenericFormattersFactory<F>>(factory);
    	}

		@Override
		public void run() {
            try
            {
            	GenericFormattersFactory<F> factory = _weakRef.get();
            	
            	if(factory != null)
            		factory.refresh();
            }
            catch (Exception ex)
            {
                log.warn("Exception happened while refreshing resource factory", ex);
            }
		}
    }
    
    /**
     * Callback run after a resource version switch, receiving the bundle name it was registered
     * under, or the sentinel emptyBundleKey for handlers registered with a null or empty name.
     */
    public static interface ResourceChanged
    {
        public void onResourceChanged(String bundleName);
    }

    private final Locale EN_US = Locale.US;
    
    public static final String VERSION_RESOURCE_KEY = "resource.version";
    /**
     * Last version value that was successfully switched to, compared with each fresh read in
     * refresh; it is "" when the version bundle could not be found.
     */
    private String _preVer;
    
    // two class loaders
    private final ClassLoader [] _formattersClassLoaders;
    /**
     * Either 0 or 1; it changes only in switchClassLoader, at the very end of a successful
     * refresh.
     */
    private int _activeLoaderIndex;
    
    private final String [] _i18nFiles;
    /**
     * Space-joined bundle names, built once and used only in log messages.
     */
    private final String _i18nFileNames;
    
    /**
     * Key read from each callback-registered bundle during refresh; a non-empty value makes that
     * bundle's events fire only when the value itself changes.
     */
    public static final String ADMIN_VERSION_KEY = "admin.version";
    private final ScheduledExecutorService _scheduler;
    private final Future<?> _future;
    /**
     * Maps a bundle name to the set of handlers registered for it, kept as WeakHashMap keys (the
     * value is just a placeholder), so handlers no longer referenced elsewhere drop out. Compound
     * operations synchronize on the map itself, as a synchronizedMap requires for iteration and
     * check-then-act.
     */
    private final Map<String, WeakHashMap<ResourceChanged, Object>> _resourceChanged;
    /**
     * Last admin version seen for each bundle name, used to suppress events when that version is
     * unchanged.
     */
    private final Map<String, String> _resourceVersions;
    /**
     * Every bundle handed out by getBundles while refresh is on, so that refresh can switch each
     * of them to the newly loaded resources.
     */
    private final List<I18nBundle> _i18nBundles;
    /**
     * Sentinel key standing in for null or empty bundle names; handlers under it fire on every
     * version change, with no admin version check.
     */
    private static final String emptyBundleKey = "**empty**";

    /**
     * Bean-style settings for the Config constructor; getI18nFiles fails through
     * ConfigHelper.getRequired when no file list was set.
     */
    public static class Config
    {
        /**
         * Default delay between refresh runs, 3600 seconds; it is read when a Config is created
         * and by the shorter constructors.
         */
        public static int REFRESH_RATE_IN_SECONDS =
                (int) TimeUnit.HOURS.toSeconds(1);
        private URL _baseURL;
        private List<String> _i18nFiles;
        private ScheduledExecutorService _threadPool;
        private int _refreshRateInSec = REFRESH_RATE_IN_SECONDS;
        private boolean _loadOnStartup = false;

        public URL getBaseURL()
        {
            return _baseURL;
        }

        public void setBaseURL(URL baseURL)
        {
            _baseURL = baseURL;
        }

        public List<String> getI18nFiles()
        {
            return ConfigHelper.getRequired(_i18nFiles);
        }

        public void setI18nFiles(List<String> files)
        {
            _i18nFiles = files;
        }

        public ScheduledExecutorService getThreadPool()
        {
            return _threadPool;
        }

        public void setThreadPool(ScheduledExecutorService pool)
        {
            _threadPool = pool;
        }

        public int getRefreshRateInSec()
        {
            return _refreshRateInSec;
        }

        public void setRefreshRateInSec(int rate)
        {
            _refreshRateInSec = rate;
        }
        
        public boolean getLoadOnStartup()
        {
            return _loadOnStartup;
        }
        
        public void setLoadOnStartup(boolean loadOnStartup)
        {
        	_loadOnStartup = loadOnStartup;
        }
    }
    
    /**
     * Single bundle, class-path lookup and no scheduler, so refresh stays disabled.
     */
    public GenericFormattersFactory (String i18nFile) {
    	this(null, new String[] {i18nFile}, null, Config.REFRESH_RATE_IN_SECONDS);
    }    

    public GenericFormattersFactory(URL baseURL, List<String> i18nFiles) {
        this(baseURL,
             i18nFiles.toArray(new String[i18nFiles.size()]),
             null,
             Config.REFRESH_RATE_IN_SECONDS);
    }    
    
    public GenericFormattersFactory(List<String> i18nFiles) {
        this(null,
             i18nFiles.toArray(new String[i18nFiles.size()]),
             null,
             Config.REFRESH_RATE_IN_SECONDS);
    }
    
    /**
     * getI18nFiles is called twice here, once for the array size and once for the contents, and
     * each call goes through the required check.
     */
    public GenericFormattersFactory(Config config)
    {
        this(config.getBaseURL(),
             config.getI18nFiles().toArray(
                     new String[config.getI18nFiles().size()]),
             config.getThreadPool(),
             config.getRefreshRateInSec(),
             config.getLoadOnStartup());
    }

    public GenericFormattersFactory(URL baseURL, String [] i18nFiles,
                                    ScheduledExecutorService threadPool,
                                    final int refreshRateInSec) {
        this(baseURL, i18nFiles, threadPool, refreshRateInSec, false);
    }

    /**
     * Every constructor ends here. Refresh is enabled only when threadPool is non-null, and
     * loadOnStartup makes construction fail fast if any bundle is missing.
     */
    public GenericFormattersFactory(URL baseURL, String [] i18nFiles,
                                    ScheduledExecutorService threadPool,
                                    final int refreshRateInSec,
                                    boolean loadOnStartup) {
        log.info("GenericFormattersFactory constructor called with the following values");
        log.info("**** baseURL:" + (baseURL == null ? "null" : baseURL));
        log.info("**** # of i18nFiles:" + (i18nFiles == null ? "null" : "" + i18nFiles.length));
        log.info("**** threadPool:" + (threadPool == null ? "null" : threadPool.toString()));
        log.info("**** refreshRateInSec:" + refreshRateInSec);
        log.info("**** loadOnStartup:" + loadOnStartup);

        _scheduler = threadPool;
        _formattersClassLoaders = new ClassLoader[2];

        // Slot 0 is always built: a URLClassLoader over the base URL (with the system loader as
        // parent) when one is given, otherwise a new chain of this class's loader and the default
        // loader. ResourceBundle caches bundles per loader, so each slot has its own cache.
        _formattersClassLoaders[0] = baseURL != null ? 
                new URLClassLoader( new URL[] {baseURL} ) :
                ClassLoaderChain.createNewChain(
                        new ClassLoader[] {
                          getClass().getClassLoader(),
                          ReflectUtils.getDefaultClassLoader()
                        }
                );
        
        _i18nFiles = i18nFiles;
        _i18nFileNames = getListOfi18nFileNames();
        _activeLoaderIndex = 0;
        
        if (_scheduler != null)
        {
            // The second slot is built the same way, so refresh can clear and reload its cache
            // while readers keep using slot 0.
            _formattersClassLoaders[1] = baseURL != null ? 
                    new URLClassLoader( new URL[] {baseURL} ) :
                    ClassLoaderChain.createNewChain(
                            new ClassLoader[] {
                                getClass().getClassLoader(),
                                ReflectUtils.getDefaultClassLoader()
                            }
                    );
            
            // If both slots hold the same object, clearing and reloading the "inactive" cache also
            // hits the loader readers are using, which the warning flags.
            if (_formattersClassLoaders[0] == _formattersClassLoaders[1]) {
                log.warn("The two instance of " +
                		"ClassLoader used by GenericFormattersfactory is the same." +
                		" Resource refreshing will cause delay.");
            }
            
            _resourceChanged =
                    Collections.synchronizedMap(
                            new HashMap<String, WeakHashMap<ResourceChanged,Object>>());
                    
            _resourceVersions =
                    Collections.synchronizedMap(
                            new HashMap<String, String>());
            
            _i18nBundles =
                    Collections.synchronizedList(
                            new SimpleWeakLinkedList<I18nBundle>());
            
            _versionLoader = baseURL != null ? 
                    new URLClassLoader( new URL[] {baseURL} ) : 
                    ClassLoaderChain.createChain(
                        new ClassLoader[] {
                            getClass().getClassLoader(),
                            ReflectUtils.getDefaultClassLoader()
                        }
                    );
            
            // Baseline version read before scheduling, so the first run reloads only if the
            // version has changed since construction.
            _preVer = getResourceVersion();
            // First run after refreshRateInSec seconds, then the same delay between the end of one
            // run and the start of the next; a rate of zero or less makes scheduleWithFixedDelay
            // throw IllegalArgumentException.
            _future = _scheduler.scheduleWithFixedDelay(
                    new ResourceRefreshRunner(this),
                    refreshRateInSec, refreshRateInSec, TimeUnit.SECONDS);
        }
        else
        {
            log.info("Resource refresh disabled due to no thread pool is passed in.");
            // refreshable() checks only _scheduler, and every refresh path is guarded by it, so
            // these nulls are never dereferenced.
            _formattersClassLoaders[1] = null;
            _resourceChanged = null;
            _resourceVersions = null;
            _i18nBundles = null;
            _versionLoader = null;
            _preVer = null;
            _future = null;
        }   
        

        // load bundle here to make sure all bundle are there
        // in the baseURL instead of fail at runtime when the 
        // missing of resource is found.
        if (loadOnStartup) {
            // Loads each file for en_US through loader 0; the first missing bundle is logged and
            // rethrown, so the constructor fails.
            try {
                for (final String file : _i18nFiles) {
                    ResourceBundle.getBundle(file, EN_US, _formattersClassLoaders[0]);
                }
            }
            catch (MissingResourceException e) {
                log.error("Error while loading resources from base URL "
                          + baseURL);
                throw e;
            }
        }
    }
    
    // return true if refreshing is turned on, no otherwise.
    private Boolean refreshable() {
        return _scheduler != null;
    }

    // format the _i18nNames
    private String getListOfi18nFileNames() {
        // A null file list is shown as "{empty}" in logs.
        if (_i18nFiles == null) {
            return "{empty}";
        }

        // For example, {"a", "b"} gives "a b " with a trailing space.
        final StringBuffer sb = new StringBuffer(100);
        for (int i = 0; i < _i18nFiles.length; i++) {
            sb.append(_i18nFiles[i] + " ");
        }
        return sb.toString();
    }
    
    private ClassLoader getActiveClassLoader() {
        return _formattersClassLoaders[_activeLoaderIndex];
    }
    
    private ClassLoader getInactiveClassLoader() {
        // The other slot: index 0 gives 1, index 1 gives 0. When refresh is off, slot 1 is null.
        return _formattersClassLoaders[(_activeLoaderIndex + 1) % 2];
    }

    /**
     * Does nothing when refresh is off, so the index then stays 0 for good.
     */
    private void switchClassLoader() {
        if (refreshable()) {
            log.info( "Switching resource loader " + _activeLoaderIndex + " -> " + (_activeLoaderIndex + 1) % 2 );
            _activeLoaderIndex = (_activeLoaderIndex + 1) % 2;
        }
    }
    
    public abstract F create(Locale locale);
    
    /**
     * A null or empty name is stored under the sentinel key. The call is ignored when refresh is
     * off. The handler set is created lazily inside the lock so two threads cannot each install
     * one, and registering the same handler twice keeps a single entry.
     */
    public void registerResourceChangeCallbacks( String bundleName, ResourceChanged handler) {
        String keyName = bundleName;
        
        if (keyName == null || keyName.isEmpty()) {
            keyName = emptyBundleKey;
        }
        
        if ( refreshable() && _resourceChanged != null ) {
            synchronized (_resourceChanged) {
                if ( ! _resourceChanged.containsKey(keyName) )
                {
                    _resourceChanged.put( keyName, new WeakHashMap<ResourceChanged, Object>());
                }
                _resourceChanged.get( keyName ).put( handler, log );
            }
        }
    }
    
    /**
     * Unknown names or handlers are a silent no-op; the name is mapped to the sentinel the same
     * way as in registration.
     */
    public void unregisterResourceChangeCallbacks( String bundleName, ResourceChanged handler) {
        String keyName = bundleName;
        
        if (keyName == null || keyName.isEmpty()) {
            keyName = emptyBundleKey;
        }

        if ( refreshable() && _resourceChanged != null ) {
            synchronized (_resourceChanged) {
                if ( _resourceChanged.containsKey(keyName) )
                {
                    _resourceChanged.get( keyName ).remove( handler );
                }
            }
        }
    }
   
    /**
     * The version loader's cache is cleared first, so an edited version file is read again on
     * every call instead of being served from cache. A missing bundle or key yields "", which
     * refresh then treats as a version value like any other.
     */
    private String getResourceVersion()
    {
        if ( refreshable() )
        {
            try
            {
                ResourceBundle.clearCache(_versionLoader);
                return ((String) ResourceBundle.getBundle(VERSION_RESOURCE_NAME, EN_US, _versionLoader).getObject(VERSION_RESOURCE_KEY));
            }
            catch (MissingResourceException ex)
            {
                log.error("Cannot find resource version");
                return "";
            }
        }
        else
        {
            return "";
        }
        
    }

    /**
     * Synchronized with getBundles, so no bundle is handed out between switching the existing
     * bundles and flipping the active index. Every step after the version check depends on the
     * order: load into the inactive loader, switch the bundles, fire events, flip the index.
     */
    public synchronized void refresh()
    {
        if ( _i18nFiles == null || ! refreshable() ) {
            return;
        }
        
        final String newVer = getResourceVersion();
        
        // If the version bundle stays missing, both values are "" and no reload ever happens.
        if ( _preVer.equals( newVer )) {
            if ( log.isDebugEnabled() ) {
                log.debug( String.format( "Resource version %s has not changed " +
                                "for resources %s.", _preVer, _i18nFileNames ) );
            }
            return;
        }

        log.info( String.format( "Resource version changed from %s to %s. " +
                        "Refreshing resources %s", _preVer, newVer, _i18nFileNames ) );
        
        // reload resources from inactive loader
        final ClassLoader inactiveLoader = getInactiveClassLoader();
        // Cleared so that getBundle reads the files again instead of returning what this loader
        // cached during an earlier cycle.
        ResourceBundle.clearCache(inactiveLoader);
        
        // Any missing file aborts the switch without updating _preVer, so the next scheduled run
        // sees the version change again and retries.
        Boolean error = false;
        for (String file : _i18nFiles) {
            try {
                ResourceBundle.getBundle(
                             file, EN_US, inactiveLoader);
            }
            catch ( MissingResourceException e ) {
                log.error(String.format("cannot load resource from %s and locale %s",
                              file, EN_US.toString()),
                              e);
                error = true;
            }
        }

        if (error) {
            log.warn("There is error loading some resources. Resource switching will not happen. Will retry at next scheduled time. ");
            return;
        }
        
        log.info( String.format( "Resource switched from version %s to version %s. Now switch and fire events. ",
                                 _preVer, newVer ) );
        
        // finish resource loading
        
        _preVer = newVer; // update current version of resource to the new one.
        
        // switch every bundle handed out so far to the freshly loaded resources
        for (final I18nBundle bun: _i18nBundles) {
            bun.switchClassLoader();
        }

        final List<String> files;
        // Keys are snapshotted under the lock, so handlers registering or unregistering during the
        // loop cannot cause a ConcurrentModificationException.
        synchronized (_resourceChanged) {
            files = new ArrayList<String>(_resourceChanged.keySet());
        }
        for (final String file : files)
        {
            
            if (file.equals(emptyBundleKey)) {
                fireResourceChangedEvent(emptyBundleKey);
                continue;
            }
            
            // attempt to get admin version first, these resource bundles will respond to admin 
            // version changes.
            final I18nBundle bun = new I18nBundle(file, EN_US, inactiveLoader, null);
            String newVersion = bun.getString(ADMIN_VERSION_KEY);
            if ( newVersion.equals("")) { // it is not an admin bundle
                fireResourceChangedEvent(file);
            }
            else if ( _resourceVersions.containsKey(file)) {
                if (! _resourceVersions.get(file).equals(newVersion)) {
                    _resourceVersions.put(file, newVersion);
                    fireResourceChangedEvent(file);
                }
            }
            else {
                _resourceVersions.put(file, newVersion);
                fireResourceChangedEvent(file);
            }
        }

        // the last step
        switchClassLoader();
        
        log.info( String.format("Resource switched to version %s. Done. ", _preVer) );
    }

    private void fireResourceChangedEvent(String bundleName)
    {
        // Handlers are copied under the lock and called outside it. The copy holds them strongly
        // for the duration of the loop, and one handler's exception is logged without stopping the
        // others.
        if (_resourceChanged.containsKey(bundleName))
        {
            final List<ResourceChanged> handlers;
            synchronized (_resourceChanged)
            {
                handlers = new ArrayList<ResourceChanged>(_resourceChanged.get(bundleName).keySet());
            }
            for (final ResourceChanged handler : handlers)
            {
                try
                {
                    handler.onResourceChanged(bundleName);
                }
                catch (Exception ex)
                {
                    log.error("Exception is thrown when calling event handler on resource bundle " +
                              bundleName,
                              ex);
                }
            }
        }
    }
    
    /**
     * Running count of bundles added to _i18nBundles across all getBundles calls.
     */
    AtomicInteger _bc = new AtomicInteger(0);
    public static final int BUNDLELISTCLEARCYCLE = 1000;
    
    /**
     * Creates a new I18nBundle per file for the locale, with the active loader first and the
     * inactive loader second, keyed by file name. When refresh is on, each bundle is also recorded
     * so refresh can switch it later.
     */
    protected synchronized Map<String, I18nBundle> getBundles(Locale locale) {
        final Map<String, I18nBundle> bundleMap = new HashMap<String, I18nBundle>();

        for (final String file : _i18nFiles) {
            final I18nBundle b = new I18nBundle(file,
                                                locale,
                                                getActiveClassLoader(),
                                                getInactiveClassLoader());
            
            bundleMap.put( file, b );
            if( refreshable() ) {
                _i18nBundles.add(b);
                
                if (_bc.addAndGet(1) % BUNDLELISTCLEARCYCLE == 0) {
	                for (final I18nBundle bun: _i18nBundles) {}
                }
            }
        }
        return bundleMap;
    }
    
    /**
     * Because the refresh task holds the factory only weakly, the factory can become unreachable;
     * finalization then cancels the task, interrupting it if it is running.
     */
    @Override
    protected void finalize() throws Throwable
    {
        log.info("GenericFormattersFactory finalized. ");
        try
        {
            if ( _future != null )
            {
                _future.cancel(true);
            }
        }
        finally
        {
            super.finalize();
        }
    }
}
