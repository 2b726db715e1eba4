/*
 * Adds a keyword I18nBundle to ResourceFormatters, along with two caches of KeywordFormatters: one
 * per key prefix over that bundle, and one per named bundle under a fixed package prefix. Both
 * getters are synchronized, check their cache and create and store an entry on a miss, so each
 * prefix or bundle name gets exactly one formatter per instance.
 */
package org.lorleto.util.formatters;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.lorleto.util.i18n.I18nBundle;

public class KeywordsResourceFormatters extends ResourceFormatters
    implements KeywordFormatting
{
    public static final String INDUSTRY_PREFIX = "INDUSTRIES.IND";
    public static final String LANGUAGE_PREFIX = "LANGUAGE";
    protected final I18nBundle _I18nBundle;
    private final Map<String, KeywordFormatter> _keywordFormatters =
            new HashMap<String, KeywordFormatter>();
    private final Map<String, KeywordFormatter> _bundleFormatters =
            new HashMap<String, KeywordFormatter>();

    @Deprecated
    public KeywordsResourceFormatters(String i18nFormattersFile,
                                      String i18nKeywordsFile,
                                      Locale locale)
    {
    	super(i18nFormattersFile, locale);
        _I18nBundle = new I18nBundle(i18nKeywordsFile, locale);
    }
    
    /**
     * The same bundle name serves as both the formatter bundle and the keyword bundle.
     */
    public KeywordsResourceFormatters(String bundle, Locale locale)
    {
    	super(bundle, locale);
        _I18nBundle = new I18nBundle(bundle, locale);
    }

    public I18nBundle getI18nKeywordBundle() {
        return _I18nBundle;
    }
    
    private KeywordFormatter addKeywordFormatter(String prefix)
    {
        KeywordFormatter kf = new KeywordFormatter(prefix, _I18nBundle);
        _keywordFormatters.put(prefix, kf);
        return kf;
    }
    
    /**
     * Uses the empty-prefix constructor, so keys in that bundle are looked up whole, in this
     * instance's locale.
     */
    private KeywordFormatter addBundleFormatter(String bundle)
    {
        KeywordFormatter kf =
                new KeywordFormatter(new I18nBundle(bundle, super.getLocale()));
        _bundleFormatters.put(bundle, kf);
        return kf;
    }

    public synchronized KeywordFormatter getKeywordFormatter(String prefix)
    {
        KeywordFormatter kf = _keywordFormatters.get(prefix);
        if (kf == null)
        {
            kf = addKeywordFormatter(prefix);
        }
        return kf;
    }

    /**
     * Here's it allows to construct a bundle keywordformatter
     * depending on the path of the bundle and its resource file.
     * If the bundle has already been created, just reuse it.
     */
    public synchronized KeywordFormatter getBundleFormatter(String bundle)
    {
    	// the bundle package prefix is hard-coded
    	StringBuilder resourceBundle = new StringBuilder() ;
        // The full bundle name is a fixed package string followed by the given name, and the cache
        // is keyed by that full name.
        resourceBundle.append("com.linkedin.keyword.").append(bundle) ;
        KeywordFormatter bundleFormatter = _bundleFormatters.get(resourceBundle.toString());
        if (bundleFormatter == null)
        {
            bundleFormatter = addBundleFormatter(resourceBundle.toString());
        }
        return bundleFormatter;
    }
}
