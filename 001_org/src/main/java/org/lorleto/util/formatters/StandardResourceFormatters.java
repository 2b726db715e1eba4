/*
 * Adds a resources I18nBundle for the same locale to the keyword formatters.
 * StandardResourceFormattersFactory.create builds one per locale from its three configured file
 * names.
 */
package org.lorleto.util.formatters;

import java.util.Locale;

import org.lorleto.util.i18n.I18nBundle;

/**
 * Additionally this class:<br>
 * - stores an I18nBundle instance<br>
 * @see KeywordsResourceFormatters
 * @see ResourceFormatters
 */
public class StandardResourceFormatters extends KeywordsResourceFormatters
{
    protected final I18nBundle _resourcesI18nBundle;
    
    public StandardResourceFormatters(String i18nFormattersFile, String i18nKeywordsFile, String i18nResourcesFile, Locale locale)
    {
        super(i18nFormattersFile, i18nKeywordsFile, locale);
        // Runs after the superclass has loaded the formatters and keywords files, using the same
        // locale.
        _resourcesI18nBundle = new I18nBundle(i18nResourcesFile, locale);
    }
    
    public I18nBundle getI18nResourcesBundle()
    {
        return _resourcesI18nBundle;
    }
}
