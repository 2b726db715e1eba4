/*
 * Looks up localized text for keywords in an I18nBundle, putting a fixed prefix in front of each
 * key. The overloads turn ints, Integers, enums (through EnumCodec.URL) and other objects into
 * strings and pass them to a few String methods. Plain lookups fall back to the keyword itself
 * when the bundle returns an empty string; the defaultValue overloads delegate to
 * getOptionalString; strictFormat uses getI18nString, which may throw MissingResourceException.
 * getSuffixKeys lists the bundle keys under the prefix and caches the result after the first call.
 */
package org.lorleto.util.formatters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.enums.EnumCodec;
import org.lorleto.util.i18n.I18nBundle;

public class KeywordFormatter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _prefix;
    private final I18nBundle _i18nBundle;
    
    /**
     * Lazy initialized store of the list of keywords underneath this prefix
     */
    private String[] _keys = null;

    @Deprecated
    public KeywordFormatter(String prefix, I18nBundle i18nBundle) {
        // A dot is appended, so prefix "LANGUAGE" and keyword "en" look up "LANGUAGE.en".
        _prefix = prefix + ".";
        _i18nBundle = i18nBundle;
    }

    /**
     * Keyword Formatter can accept empty prefix.
     */

    public KeywordFormatter(I18nBundle i18nBundle) {
        // With no prefix, keywords are looked up as complete keys.
        _prefix = "";
        _i18nBundle = i18nBundle;
    }

    public Locale getLocale() {
        return _i18nBundle.getLocale();
    }

    public String format(Object keyword) {
        if(keyword == null)
            return null;
        return format(keyword.toString());
    }

    public String format(String keyword) {
        
        if(keyword == null)
            return null;

        final StringBuilder sb = new StringBuilder(_prefix);
        sb.append(keyword);
        
        String res = _i18nBundle.getString(sb.toString());

        // If the bundle yields an empty string, the raw keyword without the prefix is returned,
        // e.g. "en" for "LANGUAGE.en".
        if (res.length() == 0) {
            res = keyword;
        }
        return res;
    }

    public String format(Object keyword, Object defaultValue)
    {
        if(keyword == null)
            return null;

        // defaultValue must be non-null, since toString is called on it.
        return format(keyword.toString(), defaultValue.toString());
    }

    public String format(String keyword, String defaultValue)
    {
        if(keyword == null)
            return null;

        final StringBuilder sb = new StringBuilder(_prefix);
        sb.append(keyword);
        
        return _i18nBundle.getOptionalString(sb.toString(), defaultValue);
    }
    public String format(Object keyword, Object defaultValue, Object[] arguments)
    {
        if(keyword == null)
            return null;

        return format(keyword.toString(), defaultValue.toString(), arguments);
    }

    public String format(String keyword, String defaultValue, Object[] arguments)
    {
        final StringBuilder sb = new StringBuilder(_prefix);
        sb.append(keyword);
                
        return _i18nBundle.getOptionalString(sb.toString(), defaultValue, arguments);
    }
    


    public String strictFormat(Object keyword) throws MissingResourceException
    {
        if(keyword == null)
            return null;
        
        return strictFormat(keyword.toString());
    }

    public String strictFormat(String keyword) throws MissingResourceException
    {
        final StringBuilder sb = new StringBuilder(_prefix);
        sb.append(keyword);
        
        return _i18nBundle.getI18nString(sb.toString());
    }
    
    public String format(Object keyword, Object ... arguments)
    {
        if(keyword == null)
            return null;

        return format(keyword.toString(), arguments);
    }
    
    public String format(String keyword, Object [] arguments)
    {
        if(keyword == null)
            return null;
        
        final StringBuilder sb = new StringBuilder(_prefix);
        sb.append(keyword);

        String res = _i18nBundle.getString(sb.toString(), arguments);

        if (res.length() == 0)
        {
            res = keyword;
        }
        return res;
    }
    
    public <T extends Enum> String format(T keyword) {
        return format(EnumCodec.URL.encode(keyword));
    }
    
    public <T extends Enum> String format(T keyword, Object [] arguments) {
        return format(EnumCodec.URL.encode(keyword), arguments);
    }
    
    public String format(int keyword)
    {
        return format(String.valueOf(keyword));
    }
    /**
     * A null Integer becomes the text "null", so the lookup key is the prefix followed by "null".
     */
    public String format(Integer keyword)
    {
        return format(String.valueOf(keyword));
    }

    public String format(int keyword, Object[] arguments)
    {
        return format(String.valueOf(keyword), arguments);
    }

    /**
     * Return the prefix for this KeywordFormatter.
     * 
     * @return the prefix for this Keyword Formatter
     */
    public String getPrefix() {
        return _prefix;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality depends on prefix and bundle only; hashCode sums the same two hashes, so the
        // two stay consistent.
        if (o instanceof KeywordFormatter)
        {
            KeywordFormatter kf = (KeywordFormatter) o;
            return kf._prefix.equals(_prefix) && kf._i18nBundle.equals(_i18nBundle);
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return _prefix.hashCode() + _i18nBundle.hashCode();
    }

    /**
     * Both settings are required through ConfigHelper.getRequired. The Config constructor goes
     * through the prefix constructor, so a dot is appended to the configured prefix.
     */
    public static class Config
    {
        private String _prefix;
        private I18nBundle _i18nBundle;

        public I18nBundle getI18nBundle()
        {
            return ConfigHelper.getRequired(_i18nBundle);
        }

        public void setI18nBundle(I18nBundle i18nBundle)
        {
            _i18nBundle =  i18nBundle;
        }

        public String getPrefix()
        {
            return ConfigHelper.getRequired(_prefix);
        }

        public void setPrefix(String prefix)
        {
            _prefix = prefix;
        }
    }

    public KeywordFormatter(Config config)
    {
        this(config.getPrefix(), config.getI18nBundle());

    }
    
    /**
     * Returns a String array of all of the keys in this resource associated with
     * the specified prefix.
     * 
     * @return String[] containing the keys in this resource minus the prefix
     */
    public synchronized String[] getSuffixKeys()
    {
        // Filtered once under the lock and never rebuilt: keys "LANGUAGE.en" and "OTHER" with
        // prefix "LANGUAGE." give ["en"]. With an empty prefix every key is returned whole. All
        // callers share the same cached array.
        if (_keys == null)
        {
            String[] completeSet = _i18nBundle.getKeys();
            List<String> results = new ArrayList<String>();
            for (int i = 0; i < completeSet.length; i++)
            {
                if (completeSet[i].startsWith(_prefix))
                {
                    results.add(completeSet[i].substring(_prefix.length()));
                }
            }
            String[] resultsArr = new String[results.size()];
            _keys = results.toArray(resultsArr);
        }
        return _keys;
    }

}
