package org.lorleto.util.formatters;

/**
 * FullNameFormatter defines a class that can map first and last names into formatted full names.
 *
 */
@Deprecated
public interface FullNameFormatter
{
    /**
     * Deprecated. The overloads differ in whether the name comes whole or split, and in the
     * forDisplay flag.
     */
    String formatFullName(final Object nameObj, final Object suffixObj);
    
    String formatFullName(final Object firstNameObj, final Object lastNameObj, final Object suffixObj);

    String formatFullName(final Object firstNameObj, final Object lastNameObj, final Object suffixObj,
            final boolean forDisplay);
}
