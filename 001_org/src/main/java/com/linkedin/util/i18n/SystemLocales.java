package com.linkedin.util.i18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;
import org.lorleto.util.config.ConfigHelper;

/**
 * This class holds information about the available Locales in the system and provides some utility methods
 * to manage them.
 */
public class SystemLocales {

    public final static String MODULE = SystemLocales.class.getName();
    public final static Log log = Log.getLog(MODULE);

    /**
     * English locale
     */
    public static final Locale ENGLISH_LOCALE = new Locale("en", "US");

    /**
     * French locale
     */
    public static final Locale FRENCH_LOCALE = new Locale("fr", "FR");

    /**
     * Spanish locale
     */
    public static final Locale SPANISH_LOCALE = new Locale("es", "ES");

    /**
     * German locale
     */
    public static final Locale GERMAN_LOCALE = new Locale("de", "DE");

    /**
     * Japanese locale
     */
    public static final Locale JAPANESE_LOCALE = new Locale("ja", "JP");

    /**
     * Chinese locale
     */
    public static final Locale CHINESE_LOCALE = new Locale("zh", "CN");

    /**
     * Placeholder locale used when no specific locale applies.
     */
    public static final Locale OTHER_LOCALE = new Locale("xx", "XX");

    // list of locale codes of the available languages, taken from input items
    // of the form <locale-code>; <convert-to-full-locale>
    // <convert-to-full-locale> is "full" (if unspecified assumed to be false)
    // indicating whether the given locale should be treated as a full locale
    // sample item: 'sv-SE; full'
    private final List<String> _inputLanguageList;

    // locales created from the input languages
    private final Set<Locale> _systemLocales;

    // set of locales that should be converted to full locales
    private final Set<Locale> _fullLocaleSet;

    /**
     * Constructor.
     * @param config the systemLocales configuration
     */
    public SystemLocales(Config config) {
        this(config.getInputLanguages());
    }

    /**
     * 
     * @see #getInputLanguageList()
     */
    public SystemLocales(List<String> inputLanguages) {
        // list
        _inputLanguageList = new ArrayList<String>(inputLanguages.size());
        // locales that are full locales
        _fullLocaleSet = new HashSet<Locale>();
        // all locales
        Set<Locale> localeSet = new HashSet<Locale>(inputLanguages.size());


        // Each item is split on ';'. 'sv-SE; full' gives the code 'sv-SE' and marks that locale
        // full in any letter case, while 'fr-FR' alone is not full. Tokens after the second are
        // ignored. An empty input leaves every set empty, so isSystemLocale is then false for
        // everything.
        for (String inputLanguage : inputLanguages) {
            // each inputLocale item is of the for <locale>; <convert-to-full-locale>
            // get the locale code
            String[] localeTokens = inputLanguage.split(";");
            String localeCode = localeTokens[0].trim();
            // The list keeps every code in input order, duplicates included, while the locale set
            // collapses duplicates.
            _inputLanguageList.add(localeCode);
            Locale locale = Utils.createLocale(localeCode);

            // only full treated for now but we can add more rules when required.
            if (localeTokens.length > 1 && "full".equalsIgnoreCase(localeTokens[1].toLowerCase().trim())) {
                // full locale
                _fullLocaleSet.add(locale);
            }

            // Every item is added whether full or not, so the full set is always a subset of the
            // system locales.
            localeSet.add(locale);
        }

        // once the systemLocale are created never modify the collection
        _systemLocales = Collections.unmodifiableSet(localeSet);
    }

    /**
     * Returns the set of Locales created from the input languages.
     */
    public Set<Locale> getSystemLocales() {
        return _systemLocales;
    }

    /**
     * Returns the list of locale codes taken from the input languages.
     */
    public List<String> getInputLanguageList() {
        // Returned without wrapping, unlike the system locale set.
        return _inputLanguageList;
    }

    public boolean isSystemLocale(Locale locale) {
        return _systemLocales.contains(locale);
    }

    public boolean isFullLocaleRequired(Locale locale) {
        // True only for locales whose input item carried 'full'.
        return _fullLocaleSet.contains(locale);
    }

    /**
     * This is the configuration POJO needed to construct SystemLocales instances.
     */
    public static class Config {

        private List<String> _inputLanguages;

        public void setInputLanguages(List<String> inputLanguages) {
            _inputLanguages = inputLanguages;
        }

        public List<String> getInputLanguages() {
            return ConfigHelper.getRequired(_inputLanguages);
        }
    }
}
