/*
 * Creates a new KeywordsResourceFormatters for each locale from two fixed bundle names. The names
 * can come from direct arguments, a Config bean, or a generic org.lorleto.util.Config through the
 * static create. Each create(Locale) call goes through the deprecated two-file constructor, so no
 * formatter state is shared between calls.
 */
package org.lorleto.util.formatters;

import java.util.Locale;

import org.lorleto.util.config.ConfigHelper;

public class KeywordsResourceFormattersFactory implements ResourceFormattersFactory {
	protected final String _i18nFormattersFile;
	protected final String _i18nKeywordsFile;
	
	public KeywordsResourceFormattersFactory(String i18nFormattersFile, String i18nKeywordsFile) {
        _i18nFormattersFile = i18nFormattersFile;
        _i18nKeywordsFile = i18nKeywordsFile;
    }

    public KeywordsResourceFormattersFactory(Config config) {
        this(config.getI18nFormattersFile(), config.getI18nKeywordsFile());
    }
    public ResourceFormatters create(Locale locale) {
        return new KeywordsResourceFormatters(_i18nFormattersFile, _i18nKeywordsFile, locale);
    }


    /**
     * Reads the keys "i18nFormattersFile" and "i18nKeywordsFile"; any exception from getString
     * propagates to the caller.
     */
    public static KeywordsResourceFormattersFactory create(org.lorleto.util.Config config) throws Exception
    {
        return new KeywordsResourceFormattersFactory(config.getString("i18nFormattersFile"),
                                              config.getString("i18nKeywordsFile"));
    }

    /**
     * Both names are required through ConfigHelper.getRequired, so the Config constructor fails
     * when either is unset.
     */
    public static class Config
    {
        private String _i18nFormattersFile;
        private String _i18nKeywordsFile;

        public String getI18nFormattersFile()
        {
            return ConfigHelper.getRequired(_i18nFormattersFile);
        }

        public void setI18nFormattersFile(String formattersFile)
        {
            _i18nFormattersFile = formattersFile;
        }

        public String getI18nKeywordsFile()
        {
            return ConfigHelper.getRequired(_i18nKeywordsFile);
        }

        public void setI18nKeywordsFile(String keywordsFile)
        {
            _i18nKeywordsFile = keywordsFile;
        }
    }


}
