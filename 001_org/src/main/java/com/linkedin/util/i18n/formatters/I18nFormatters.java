/*
 * Push and pop a current locale over a fixed default locale.
 */
package com.linkedin.util.i18n.formatters;

import java.util.Locale;

public interface I18nFormatters
{
    public void pushLocale(Locale locale);
    public void popLocale();
    public Locale getDefaultLocale();
    public Locale getCurrentLocale();
}
