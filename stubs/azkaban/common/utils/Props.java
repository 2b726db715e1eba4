/*
 * Stand-in for Azkaban's job properties (azkaban.common.utils.Props), which no registry serves:
 * string keys and values in insertion order, with only the members the jobs call.
 */
package azkaban.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Props {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public Props() {
    }

    public Props put(String key, String value) {
        values.put(key, value);
        return this;
    }

    /** The value of a key, or null when it is not set. */
    public String get(Object key) {
        return values.get(key);
    }

    /** Same as get; goes through get so that subclasses deriving values are read alike. */
    public String getString(String key) {
        return get(key);
    }

    public Set<String> getKeySet() {
        return values.keySet();
    }

    public Properties toProperties() {
        Properties p = new Properties();
        for (String key : getKeySet()) {
            String value = get(key);
            if (value != null) {
                p.setProperty(key, value);
            }
        }
        return p;
    }
}
