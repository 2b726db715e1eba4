/*
 * Exposes a java.util.Properties table as a hierarchical Config by giving PrefixBasedConfig the
 * key enumeration, raw lookups and a factory for child views, with "." as separator. Child configs
 * share the same Properties object under a longer prefix, so changes to it reach every view.
 */
package org.lorleto.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class ConfigFromProperties extends PrefixBasedConfig {

    private final Properties _props;

    /**
     * Uses the live system properties object, not a snapshot.
     */
    public ConfigFromProperties() {
        this(System.getProperties());
    }

    public ConfigFromProperties(Properties props) {
        this(props, "");
    }

    public ConfigFromProperties(Properties props, String prefix) {
        super(prefix, ".");

        _props = props;
    }

    public Properties getProperties() {
        return _props;
    }

    protected Config createConfig(String prefix) {
        return new ConfigFromProperties(_props, prefix);
    }

    protected Enumeration getAllParameterNames() {
        return _props.keys();
    }

    /**
     * Hashtable get is used, so entries found only in a Properties defaults table are not
     * returned.
     */
    protected Object getRawObject(String name) {
        return _props.get(name);
    }
    
    /**
     * The stream is closed in finally even when loading fails.
     */
    public static ConfigFromProperties create(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return create(in);            
        } finally {
            in.close();
        }
    }

    public static ConfigFromProperties create(InputStream in) throws IOException {
        return create(in, "");
    }

    public static ConfigFromProperties create(InputStream in, String prefix) throws IOException {
        Properties props = new Properties();
        props.load(in);

        return new ConfigFromProperties(props, prefix);
    }
}
