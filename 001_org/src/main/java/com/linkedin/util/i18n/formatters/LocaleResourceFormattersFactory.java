/*
 * Creates LocaleResourceFormatters for a locale from the bundles that GenericFormattersFactory
 * loads for it, set up from either a Config or a file name.
 */
package com.linkedin.util.i18n.formatters;

import java.util.Locale;
import java.util.Map;

import org.lorleto.util.formatters.GenericFormattersFactory;
import org.lorleto.util.i18n.I18nBundle;

public class LocaleResourceFormattersFactory extends GenericFormattersFactory<LocaleResourceFormatters>
{
    public static class Config extends GenericFormattersFactory.Config
    {
    }

    public LocaleResourceFormattersFactory(Config config)
    {
        super(config);
    }

    public LocaleResourceFormattersFactory(String file)
    {
        super(file);
    }

    @Override
    public LocaleResourceFormatters create(Locale locale)
    {
        Map<String, I18nBundle> map = getBundles(locale);
        // Only the first bundle in the map's iteration order is used, and an empty map makes
        // next() throw NoSuchElementException.
        I18nBundle snsBundle = map.values().iterator().next();
        return new LocaleResourceFormatters(locale, snsBundle);
    }
}
