package org.lorleto.util.formatters;

import com.linkedin.exceptions.UnsupportedLocaleException;

import java.util.Locale;

/** 
 * Interface that represents an object that provides (formatted) properties for named context 
 * 
 */
public interface PropertyProvider
{
    /**
     * Provides formatted property for given context
     */
    String getProperty(String context, String name, Locale locale, Object... args) throws UnsupportedLocaleException;
}
