/*
 * Implements every typed getter of Config on top of one abstract getObject lookup, so a subclass
 * supplies only raw values and the child methods. Each typed getter accepts either an already
 * typed value (Boolean or Number) or any object whose toString can be parsed. Each two-argument
 * variant wraps the strict one and falls back to its default. The child helpers pair hasChild with
 * getChild, and toString renders the tree through Utils.dumpConfig.
 */
package org.lorleto.util;

import org.lorleto.util.config.EmptyConfig;

public abstract class AbstractConfig implements Config {
    
    protected AbstractConfig() {        
    }
    
    /**
     * A missing name comes from getObject as MissingParameterException, which extends
     * IllegalArgumentException, so a caller catching only the latter also catches a missing name.
     */
    public boolean getBoolean(String name) throws Config.MissingParameterException, IllegalArgumentException {
        Object o = getObject(name);
        
        if (o instanceof Boolean) {
            Boolean b = (Boolean)o;
            return b.booleanValue();
        } else {
            // Matching ignores case because of toLowerCase: "YES" and "On" give true and "Off"
            // gives false, while "1" or " true" with a leading space reach the exception.
            String param = o.toString().toLowerCase();
            if (param.equals("true") || param.equals("yes") || param.equals("on")) {
                return true;
            } else if (param.equals("false") || param.equals("no") || param.equals("off")) {
                return false;
            } else {
                throw new IllegalArgumentException("not a boolean : " + param);
            }
        }
    }
    
    /**
     * Returns defaultValue both when the name is absent and when the value is none of the six
     * recognised words.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        try {
            return getBoolean(name);
        } catch(MissingParameterException ex) {
        } catch(IllegalArgumentException ex) {
        }
        return defaultValue;
    }
    
    public double getDouble(String name) throws Config.MissingParameterException, NumberFormatException {
        Object o = getObject(name);
        // A Number converts directly, so an Integer 5 gives 5.0 without parsing; any other object
        // goes through its toString.
        if (o instanceof Number) {
            Number n = (Number)o;
            return n.doubleValue();
        } else {
            String param = o.toString();
            // Double.parseDouble tolerates surrounding whitespace, unlike the Integer and Long
            // parsers used below.
            return Double.parseDouble(param);
        }
    }
    
    public double getDouble(String name, double defaultValue) {
        try {
            return getDouble(name);
        } catch(Config.MissingParameterException ex) {
        } catch(NumberFormatException ex) {
        }
        
        return defaultValue;
    }
    
    public float getFloat(String name) throws Config.MissingParameterException, NumberFormatException {
        Object o = getObject(name);
        if (o instanceof Number) {
            Number n = (Number)o;
            return n.floatValue();
        } else {
            String param = o.toString();
            return Float.parseFloat(param);
        }
    }
    
    public float getFloat(String name, float defaultValue) {
        try {
            return getFloat(name);
        } catch(Config.MissingParameterException ex) {
        } catch(NumberFormatException ex) {
        }
        
        return defaultValue;
    }
    
    public int getInt(String name) throws Config.MissingParameterException, NumberFormatException {
        Object o = getObject(name);
        if (o instanceof Number) {
            Number n = (Number)o;
            // intValue narrows: a stored Double 3.7 gives 3 and a Long beyond the int range wraps,
            // whereas the string "3.7" makes parseInt throw NumberFormatException.
            return n.intValue();
        } else {
            String param = o.toString();
            return Integer.parseInt(param);
        }
    }
    
    /**
     * Swallows both a missing name and an unparseable value, so a malformed stored text silently
     * yields the default.
     */
    public int getInt(String name, int defaultValue) {
        try {
            return getInt(name);
        } catch(Config.MissingParameterException ex) {
        } catch(NumberFormatException ex) {
        }
        
        return defaultValue;
    }
    
    public long getLong(String name) throws Config.MissingParameterException, NumberFormatException {
        Object o = getObject(name);
        if (o instanceof Number) {
            Number n = (Number)o;
            return n.longValue();
        } else {
            String param = o.toString();
            return Long.parseLong(param);
        }
    }
    
    public long getLong(String name, long defaultValue) {
        try {
            return getLong(name);
        } catch(Config.MissingParameterException ex) {
        } catch(NumberFormatException ex) {
        }
        
        return defaultValue;
    }
    
    /**
     * Any stored object is accepted, so only a missing name can fail here.
     */
    public String getString(String name) throws Config.MissingParameterException {
        return getObject(name).toString();
    }
    
    /**
     * Only the missing case falls back, since getString has no format failure to catch.
     */
    public String getString(String name, String defaultValue) {
        try {
            return getString(name);
        } catch(MissingParameterException ex) {        
        }
        
        return defaultValue;
    }

    public abstract Object getObject(String name) throws Config.MissingParameterException;
    
    public Object getObject(String name, Object defaultValue) {
        try {
            return getObject(name);
        } catch(MissingParameterException ex) {        
        }
        
        return defaultValue;        
    }
    
    /**
     * hasChild is checked first so getChild is only reached for an existing child; an absent child
     * gives null.
     */
    public Config getChildOrNull(String name) {
        if (hasChild(name)) {
            return getChild(name);
        } else {
            return null;
        }
    }
    
    /**
     * Returns EmptyConfig.INSTANCE instead of null so callers can keep chaining lookups on an
     * absent child.
     */
    public Config getChildOrEmpty(String name) {
        if (hasChild(name)) {
            return getChild(name);
        } else {
            return EmptyConfig.INSTANCE;
        }
    }

    public String toString() {
        return Utils.dumpConfig(this);
    }
}
