/*
 * Locale-stack formatters that also expose keyword formatters for locale names and currency codes.
 */
package com.linkedin.util.i18n.formatters;

import org.lorleto.util.formatters.KeywordFormatter;

public interface I18nLocaleResourceFormatters extends I18nFormatters
{
    public KeywordFormatter getLocaleFormat();
    
    public KeywordFormatter getCurrencyCodeFormat();
}
