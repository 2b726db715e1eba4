/*
 * Keeps the LocaleResourceFormatters for the current locale in step with the inherited locale
 * stack. Each pushLocale or popLocale asks the FormattersMgr for the formatters of the locale that
 * push or pop returns, and the getters delegate to them. The constructor loads the default
 * locale's formatters first.
 */
package com.linkedin.util.i18n.formatters;

import java.util.Locale;

import org.lorleto.util.formatters.FormattersMgr;
import org.lorleto.util.formatters.KeywordFormatter;

public class I18nLocaleResourceFormattersImpl extends I18nFormattersBase implements I18nLocaleResourceFormatters
{
    private final FormattersMgr<LocaleResourceFormatters> _localeFormattersMgr;
    private LocaleResourceFormatters _localeResourceFormatters;
    
    public I18nLocaleResourceFormattersImpl(FormattersMgr<LocaleResourceFormatters> localeFormattersMgr, Locale defaultLocale)
    {
        super(defaultLocale);
        _localeFormattersMgr = localeFormattersMgr;
        _localeResourceFormatters = _localeFormattersMgr.getResourceFormatters(defaultLocale);
    }
    @Override
    public KeywordFormatter getCurrencyCodeFormat()
    {
        return _localeResourceFormatters.getCurrencyCodeFormat();
    }
    @Override
    public KeywordFormatter getLocaleFormat()
    {
        return _localeResourceFormatters.getLocaleFormat();
    }
    @Override
    public void popLocale()
    {
        // pop returns the current locale even when nothing was saved, so an unmatched popLocale
        // just reloads the same locale's formatters.
        _localeResourceFormatters = _localeFormattersMgr.getResourceFormatters(this.pop());
    }
    @Override
    public void pushLocale(Locale locale)
    {
        _localeResourceFormatters = _localeFormattersMgr.getResourceFormatters(this.push(locale));
    }
}
