package org.lorleto.util.formatters;

import java.util.Locale;

/** 
 * FormattersFactory is an interface that simply creates new Formatters based on the given locale.
 * 
 *
 */
public interface FormattersFactory <F extends Formatters>
{
    /**
     * Creates new Formatters based on a given locale.
     * @param locale the locale based on which the formatters should be built
     * @return the formatters
     */
    F create(Locale locale);
    
}
