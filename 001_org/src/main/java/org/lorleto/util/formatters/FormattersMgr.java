/*
 * Caches one Formatters object per Locale, built lazily by the factory the first time that locale
 * is requested. Lookup and cache reset both lock the manager, so concurrent requests for one
 * locale create it only once.
 */
package org.lorleto.util.formatters;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.lorleto.util.config.ConfigHelper;

/**
 * FormattersMgr maintains a cache of resource formatters for each locale an application supports.
 */
public class FormattersMgr <F extends Formatters> {

    /**
     * Not final because clearCache swaps in a new map; it is read and written only inside
     * synchronized methods.
     */
    private Map<Locale, F> _rfs = new HashMap<Locale,F>();

    private final FormattersFactory<F> _factory;

    public FormattersMgr(final FormattersFactory<F> factory) {
        _factory = factory;
    }

    /**
     * The factory comes from the Config, which requires it to be set.
     */
    public FormattersMgr(final Config<F> config) {
        this(config.getFactory());
    }

    /**
     * A null locale is a valid key here; if the factory returns null, nothing useful is cached and
     * it is asked again on the next call.
     */
    public synchronized F getResourceFormatters(Locale locale) {
        F res = _rfs.get(locale);
        if (res == null) {
            res = _factory.create(locale);
            _rfs.put(locale, res);
        }

        return res;
    }

    public synchronized void clearCache() throws Exception
    {
        // Replacing the map leaves earlier instances with their callers; the next lookup rebuilds
        // each locale.
        _rfs = new HashMap<Locale, F>();
    }

    public final FormattersFactory<F> getFactory() {
        return _factory;
    }

    public static class Config <F extends Formatters> {
        private FormattersFactory<F> _factory;

        public FormattersFactory<F> getFactory() {
            return ConfigHelper.getRequiredObject(_factory);
        }

        public void setFactory(FormattersFactory<F> factory) {
            _factory = factory;
        }
    }
}
