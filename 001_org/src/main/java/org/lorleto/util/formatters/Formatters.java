package org.lorleto.util.formatters;

import java.util.Locale;

/**
 * Formatters class represents all of the default formatters for a given locale that can be used by
 * {@link org.lorleto.util.formatters.Formatter} objects.
 * 
 *
 */
public class Formatters
{
    private final Locale _locale;

    public Formatters(final Locale locale)
    {
        // The locale is stored as given; null is not rejected.
        _locale = locale;
    }

    /**
     * @return the resource locale represented by the formatters
     */
    public Locale getLocale()
    {
        return _locale;
    }

    
}
