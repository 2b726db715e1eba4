package org.lorleto.util.formatters;

/**
 * Formatter is an interface that defines the standard format method for converting objects into their string
 * representations. Different implementations of Formatter can use the information of a {@link Formatters}
 * instance to format their output differently.
 * 
 *
 */
public interface Formatter
{

    /**
     * Converts an object to it's string representation.
     */
    String format(Object obj);
    
}
