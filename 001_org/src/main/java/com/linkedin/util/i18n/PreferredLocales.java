package com.linkedin.util.i18n;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;

/**
 * A class that represents the preferred Locales for a member.
 */
public class PreferredLocales implements Serializable, Iterable<Locale> {
    private static final long serialVersionUID = 1L;

    /**
     * English locale
     */
    public static final Locale ENGLISH_LOCALE = SystemLocales.ENGLISH_LOCALE;

    /**
     * Convenience PreferredLocales with just the English locale.
     */
    public static final PreferredLocales ENGLISH_ONLY = new PreferredLocales(ENGLISH_LOCALE);

    private final List<Locale> _preferredLocales;

    /**
     * Creates a PreferredLocales object from a list of Locales
     * @param preferredLocales a list of Locales in order of preference
     */
    public PreferredLocales(List<Locale> preferredLocales) {
        _preferredLocales = preferredLocales;
    }

    /**
     * Creates a PreferredLocales object from a list of Locales
     * @param preferredLocales an array of Locales in order of preference
     */
    public PreferredLocales(Locale...preferredLocales) {
        // Arrays.asList gives a fixed-size list backed by the array, so add or remove on
        // getPreferredLocales() throws UnsupportedOperationException.
        this(Arrays.asList(preferredLocales));
    }

    /**
     * Creates a PreferredLocales object from a list of Locales
     * @param preferredLocales a sorted set of Locales, in order of preference
     */
    public PreferredLocales(SortedSet<Locale> preferredLocales) {
        // Copies the set, so the preference order is the set's sort order.
        this(new ArrayList<Locale>(preferredLocales));
    }

    /**
     * @return a list of preferred Locales, in order of preference
     */
    public List<Locale> getPreferredLocales() {
        // Returns the internal list itself, so changes made through it show in this object.
        return _preferredLocales;
    }

    public Iterator<Locale> iterator() {
        return _preferredLocales.iterator();
    }
    
    /** 
     * @return the most preferred Locale or null if empty
     */
    public Locale getPrimaryLocale() {
        // A null or empty list yields null rather than an exception.
        return (_preferredLocales == null || _preferredLocales.size() == 0) ? null : _preferredLocales.get(0);
    }

    /**
     * @param desiredLocale a desired Locale
     * @return a PreferredLocales object with the desired Locale as the
     * most preferred Locale and English as the second preferred Locale.
     */
    public static PreferredLocales createAtLeastEnglish(Locale desiredLocale) {
        // Only en_US matches and reuses the shared ENGLISH_ONLY instance. A null desired locale
        // gives the list [null, en_US].
        if (ENGLISH_LOCALE.equals(desiredLocale)) {
            // share the same object for English
            return ENGLISH_ONLY;
        }
        else {
            return new PreferredLocales(desiredLocale, ENGLISH_LOCALE);
        }
    }
    
    /**
     * @param desiredLocale a desired locale
     * @param defaultLocale a default locale
     * @return a PreferredLocales object with the desired Locale as the most preferred and default as the secondary. If desired locale is null then default is the only locale in the list.
     */
    public static PreferredLocales createPreferredLocales(Locale desiredLocale, Locale defaultLocale) {
        if(defaultLocale == null){
            throw new IllegalArgumentException("every member should have a default Locale");
        }
        if(desiredLocale != null){
            // There is no duplicate check, so if desired equals default the list holds that locale
            // twice.
            return new PreferredLocales(desiredLocale, defaultLocale);
        }else{
            return new PreferredLocales(defaultLocale);
        }
    }

}
