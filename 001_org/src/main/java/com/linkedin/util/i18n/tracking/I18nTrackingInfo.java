package com.linkedin.util.i18n.tracking;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Collects the translation lookups of one thread, grouped by resource and key. An instance exists
 * only after init with a format other than none.
 */
public class I18nTrackingInfo
{
    /**
     * equals and hashCode are not overridden, so two entries are equal only if they are the same
     * object. The set in add therefore keeps repeated value and locale pairs.
     */
    public class ValueAndLocale
    {
        private final String _value;
        private final Locale _locale;
        
        public ValueAndLocale(String value, Locale locale)
        {
            _value = value;
            _locale = locale;
        }
        
        public String getValue()
        {
            return _value;
        }
        
        public Locale getLocale()
        {
            return _locale;
        }
    }

    /**
     * The internal storage map that contains all translation meta data.
     * The structure is: <resource id> <key1> Set[Locale,Value]
     */
    private final Map<String,Map<String,Set<ValueAndLocale>>> _resourceMaps = new HashMap<String,Map<String,Set<ValueAndLocale>>>();

    /**
     * Thread local that contains the I18nTrackingInfo instance for the current
     * thread.
     */
    static final ThreadLocal<I18nTrackingInfo> _metaDataThreadLocal =
        new ThreadLocal<I18nTrackingInfo>()
        {
            // Threads that never called init get null from getInstance, meaning nothing is
            // tracked.
            @Override
            protected I18nTrackingInfo initialValue()
            {
                return null;
            }
        };

    
    private final I18nTrackingJsonGenerator.Format _format;
    
    /**
     * Private constructor, since users should only be able to get the instance using the
     * getInstance method.
     * 
     * @param format The format to be used for generating the output data.
     */
    private I18nTrackingInfo(I18nTrackingJsonGenerator.Format format)
    {
        if (format == null)
        {
            throw new NullPointerException("I18nTrackingInfo format must not be null");
        }
        _format = format;
    }

    /**
     * Removes the instance bound to the current thread, together with its meta data.
     * 
     * @see I18nTrackingInfo#init
     */
    public static void clear()
    {
        // Without this, a reused thread keeps the previous instance and all its data.
        _metaDataThreadLocal.remove();
    }
    
    /**
     * Initialize the instance with the passed in format.
     * 
     * This is an alternative for init(Format format).
     * 
     * A format name that does not match an enumeration element is treated as <code>none</code>.
     *             
     * @param format The format name to be used, or null, which means that <code>null</code> will be returned, when getInstance is called.
     *               Which means, no translation meta data will be collected.
     */
    public static void init(String format)
    {
        // getEnum maps null to null and unknown names to none; both leave no instance.
        init(I18nTrackingJsonGenerator.Format.getEnum(format));
    }
    
    /**
     * Initialize the instance with the passed in format.
     *
     * This is an alternative for init(String format).
     * 
     * @param format The format to be used, or null, which means that <code>null</code> will be returned, when getInstance is called.
     *               Which means, no translation meta data will be collected.
     */
    public static void init(I18nTrackingJsonGenerator.Format format)
    {
        // Clearing first means that a null or none format also discards an instance from an
        // earlier init.
        clear();
        if (format != null && !I18nTrackingJsonGenerator.Format.none.equals(format))
        {
            _metaDataThreadLocal.set(new I18nTrackingInfo(format));
        }
    }
    
    /**
     * Returns the instance that takes care of maps that hold meta data
     * information.
     * 
     * @return The instance for the current thread. This will be <code>null</code>, if no format
     *         was initialized or if the format that was passed in was <code>none</code> or invalid.
     */
    public static I18nTrackingInfo getInstance()
    {
        return _metaDataThreadLocal.get();
    }

    /**
     * @return The current format that is used to generate the data stored by this instance.
     */
    public I18nTrackingJsonGenerator.Format getFormat()
    {
        return _format;
    }

    /**
     * adds a meta data map entry to the container that this instance holds.
     * 
     * @param resourceName The ID of a resource bundle path element.
     * @param key The key of the meta entry.
     * @param value The value that was passed in as an argument for the key parameter.
     * @param locale the locale for which the key was translated.
     */
    public void add(String resourceName, String key, String value, Locale locale)
    {
        // The inner maps and sets are created on the first add for a resource or key.
        Map<String,Set<ValueAndLocale>> resourceMap = _resourceMaps.get(resourceName);
        if (resourceMap == null)
        {
            resourceMap = new HashMap<String,Set<ValueAndLocale>>();
            _resourceMaps.put(resourceName, resourceMap);
        }

        Set<ValueAndLocale> keySet = resourceMap.get(key);
        if (keySet == null)
        {
            keySet = new HashSet<ValueAndLocale>();
            resourceMap.put(key, keySet);
        }
        keySet.add(new ValueAndLocale(value, locale));
    }
    
    /**
     * @return The keyset of the main container map. This will give the ids of all resource bundles that
     *         were accessed.
     */
    public Set<String> keySet()
    {
        return _resourceMaps.keySet();
    }

    /**
     * Returns null for a resource that was never added.
     */
    public Map<String, Set<ValueAndLocale>> get(String key)
    {
        return _resourceMaps.get(key);
    }
}
