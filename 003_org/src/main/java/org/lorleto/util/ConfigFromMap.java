/*
 * Backs a Config with a name-to-value Map whose values are plain parameters, a single child
 * Config, or a Config[] holding several children under one name. Plain lookups treat child entries
 * as absent and child lookups treat plain entries as absent, so both kinds share one map without
 * mixing. The no-argument constructor uses a TreeMap, so names come out sorted.
 */
package org.lorleto.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ConfigFromMap extends AbstractConfig {

    private final Map<String, Object> _map;

    public ConfigFromMap() {
        this(new TreeMap<String, Object>());
    }

    public ConfigFromMap(Map<String, Object> map) {
        super();

        _map = map;
    }

    /**
     * Returns a read-only view, not a copy, so later additions through this object remain visible
     * in it.
     */
    public Map<String, Object> getMap() {
        return Collections.unmodifiableMap(_map);
    }

    public Object getObject(String name) throws Config.MissingParameterException {
        Object o = _map.get(name);
        if ((o == null) || (isChild(o))) {
            throw new Config.MissingParameterException(name);
        } else {
            return o;
        }
    }

    /**
     * When several children share the name, the first one added is returned.
     */
    public Config getChild(String name) throws Config.MissingParameterException {
        if (hasChild(name)) {
            Object o = _map.get(name);
            if (o instanceof Config) {
                return (Config) o;
            } else {
                Config[] configs = (Config[]) o;
                return configs[0];
            }
        } else
            throw new Config.MissingParameterException(name);
    }

    public boolean hasChild(String name) {
        Object o = _map.get(name);
        return ((o != null) && (isChild(o)));
    }

    /**
     * Flattens arrays, so a name with three children contributes three entries, in the map's
     * iteration order.
     */
    public Config[] getChildren() {
        ArrayList<Config> al = new ArrayList<Config>();
        Iterator iter = _map.values().iterator();

        while (iter.hasNext()) {
            Object o = iter.next();
            if (o instanceof Config) {
                al.add((Config) o);
            }
            if (o instanceof Config[]) {
                Config[] configs = (Config[]) o;

                for (int i = 0; i < configs.length; i++) {
                    Config config = configs[i];
                    al.add(config);
                }
            }
        }
        return al.toArray(new Config[al.size()]);
    }

    public Config[] getChildren(String name) throws Config.MissingParameterException {
        if (hasChild(name)) {
            Object o = _map.get(name);
            if (o instanceof Config[]) {
                return (Config[]) o;
            } else {
                Config config = (Config) o;
                return new Config[] { config };
            }
        } else
            throw new Config.MissingParameterException(name);
    }

    public String[] getChildrenParameterNames() {
        ArrayList<String> al = new ArrayList<String>();
        Iterator iter = _map.keySet().iterator();
        while (iter.hasNext()) {
            String childName = (String) iter.next();
            if (isChild(_map.get(childName))) {
                al.add(childName);
            }
        }
        return al.toArray(new String[al.size()]);
    }

    public String[] getParameterNames() {
        ArrayList<String> al = new ArrayList<String>();
        Iterator iter = _map.keySet().iterator();
        while (iter.hasNext()) {
            String childName = (String) iter.next();
            if (!isChild(_map.get(childName))) {
                al.add(childName);
            }
        }
        return al.toArray(new String[al.size()]);
    }

    private boolean isChild(Object o) {
        return ((o instanceof Config) || (o instanceof Config[]));
    }

    /**
     * A plain value already stored under the name is replaced silently; only child values and
     * names already used by a child are rejected.
     */
    public Object addObject(String name, Object object) {
        if (isChild(object)) {
            throw new IllegalArgumentException("cannot add a child with this method");
        }
        if (hasChild(name)) {
            throw new IllegalArgumentException("existing child with name " + name);
        }

        _map.put(name, object);
        return object;
    }

    /**
     * The first child under a name is stored bare; each later one rebuilds the entry as a Config[]
     * one longer, so three additions give a bare Config, then an array of two, then an array of
     * three in insertion order.
     */
    public Config addChild(String name, Config child) {
        // getObject with a null default is non-null only for a plain parameter, which the put
        // below would otherwise overwrite.
        if (getObject(name, null) != null) {
            throw new IllegalArgumentException("existing parameter with name " + name);
        }

        if (!hasChild(name)) {
            _map.put(name, child);
        } else {
            Config[] children = getChildren(name);
            int size = children.length;
            Config[] newChildren = new Config[size + 1];
            System.arraycopy(children, 0, newChildren, 0, size);

            //new Config added at end
            newChildren[size] = child;
            _map.put(name, newChildren);
        }

        return child;
    }

}
