/*
 * Tracks a current locale that starts at the default: push saves the current locale and makes the
 * argument current, and pop restores the last saved one. Although the class extends Stack, its
 * push and pop keep the saved locales in the separate _localeStack field.
 */
package com.linkedin.util.i18n.formatters;

import java.util.Locale;
import java.util.Stack;

@SuppressWarnings("serial")
public abstract class I18nFormattersBase extends Stack<Locale> implements I18nFormatters
{
    private final Locale _defaultLocale;
    private Stack<Locale>  _localeStack = new Stack<Locale>();
    private Locale _currentLocale = null;

    public I18nFormattersBase(Locale defaultLocale)
    {
        _defaultLocale = defaultLocale;
        _currentLocale = _defaultLocale;
    }

    public Locale push(Locale locale)
    {
        _localeStack.push(_currentLocale);
        _currentLocale = locale;
        return locale;
    }

    public Locale pop()
    {
        // If the stack is empty and pop is called, return the current 
        // locale without erroring.
        if (_localeStack.isEmpty())
        {
            return _currentLocale;
        }
        else
        {
            _currentLocale = _localeStack.pop();
            return _currentLocale;
        }
    }

    public Locale getDefaultLocale()
    {
        return _defaultLocale;
    }

    public Locale getCurrentLocale()
    {
        return _currentLocale;
    }    
}
