package org.lorleto.util.formatters;

import java.util.Locale;

/**
 * factory which creates KeywordsResourceFormatters instance and enhances it with I18nBundle instance that has loaded resources file specified 
 * at Config. This is Factory per config.
 * 
 * @see KeywordsResourceFormattersFactory
 */
public class StandardResourceFormattersFactory extends KeywordsResourceFormattersFactory
{
    public static class Config extends KeywordsResourceFormattersFactory.Config
    {       
        private String _i18nResourcesFile;

		public String getI18nResourcesFile()
        {
            return _i18nResourcesFile;
        }

        public void setI18nResourcesFile(String resourcesFile)
        {
            _i18nResourcesFile = resourcesFile;
        }
    }
    protected final String _i18nResourcesFile;

    public StandardResourceFormattersFactory(StandardResourceFormattersFactory.Config config)
    {
        // Config values are copied at construction, so later setter calls on the config have no
        // effect on this factory.
        this(config.getI18nFormattersFile(), config.getI18nKeywordsFile(), config.getI18nResourcesFile());
    }

    public StandardResourceFormattersFactory(String i18nFormattersFile, String i18nKeywordsFile, String i18nResourcesFile)
    {
        super(i18nFormattersFile, i18nKeywordsFile);
        _i18nResourcesFile = i18nResourcesFile;
    }

    /**
     * create resource formatters for given locale
     * 
     * @param locale
     */
    @Override
    public ResourceFormatters create(Locale locale)
    {
        // Every call builds a new instance and loads its bundles; nothing here caches it. The
        // result is a KeywordsResourceFormatters, which KeywordsResourcePropertyProvider relies
        // on.
        return new StandardResourceFormatters(_i18nFormattersFile, _i18nKeywordsFile, _i18nResourcesFile, locale);
    }
}
