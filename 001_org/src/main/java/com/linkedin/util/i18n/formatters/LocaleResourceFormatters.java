/*
 * Builds keyword formatters for one locale over a single I18nBundle: locale names from LOCALES,
 * currency codes from CURRENCIES, and a MoneyAmountFormatter fed by three more bundle sections. It
 * holds ready formatters but is not a locale stack: the four locale-stack methods throw
 * UnsupportedOperationException, and I18nLocaleResourceFormattersImpl supplies push and pop.
 */
package com.linkedin.util.i18n.formatters;

import java.util.Locale;

import org.lorleto.util.formatters.Formatters;
import org.lorleto.util.formatters.KeywordFormatter;
import org.lorleto.util.i18n.I18nBundle;

public class LocaleResourceFormatters extends Formatters implements I18nLocaleResourceFormatters
{
    private final KeywordFormatter _localeFormat;
    private final KeywordFormatter _currencyCodeFormat;
    private final MoneyAmountFormatter _moneyAmountFormat;
    
    public LocaleResourceFormatters(Locale locale, final I18nBundle bundle)
    {
        super(locale);
        _localeFormat = new KeywordFormatter("LOCALES", bundle) {
            @Override
            public String format(String key) {
                // The key pt_PT is looked up as pt_BR, so both locales get the same display name
                // from LOCALES.
                if ("pt_PT".equals(key)) {
                    key = "pt_BR";
                }
                return super.format(key);
            }
        };
        _currencyCodeFormat = new KeywordFormatter("CURRENCIES", bundle);
        _moneyAmountFormat = new MoneyAmountFormatter(locale, 
            new KeywordFormatter("GLOBAL_CURRENCY_MONEY", bundle), 
            new KeywordFormatter("GLOBAL_CURRENCY_SYMBOLS", bundle),
            new KeywordFormatter("VIRTUAL_MONEY", bundle));

    }
    @Override
    public KeywordFormatter getLocaleFormat()
    {
        return _localeFormat;
    }
    
    @Override
    public KeywordFormatter getCurrencyCodeFormat()
    {
        return _currencyCodeFormat;
    }
    
    public MoneyAmountFormatter getMoneyAmountFormat()
    {
        return _moneyAmountFormat;
    }
    @Override
    public Locale getCurrentLocale()
    {
        // Only the formatter getters are meant for use here, so any locale-stack call fails.
        throw new UnsupportedOperationException();
    }
    @Override
    public Locale getDefaultLocale()
    {
        throw new UnsupportedOperationException();
    }
    @Override
    public void popLocale()
    {
        throw new UnsupportedOperationException();
    }
    @Override
    public void pushLocale(Locale locale)
    {
        throw new UnsupportedOperationException();
    }
}
