/*
 * Checks that properties, XML, resource bundles and JNDI contexts all present configuration as the
 * same tree of dotted keys and child nodes, and that chains and prefixes combine sources. A
 * dynamic proxy stands in for a JNDI Context, so no naming server is needed. Also covers a bean
 * config that rejects a missing required value, and typed wrapper getters that fall back to their
 * default for a null value.
 */
package org.lorleto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.Properties;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;

import org.junit.Test;
import org.lorleto.job.Job;
import org.lorleto.util.config.ConfigChain;
import org.lorleto.util.config.ConfigFromXML;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.data.DataAccessor;
import org.lorleto.util.data.DataAccessorChain;
import org.lorleto.util.data.DataAccessorWrapper;
import org.lorleto.util.data.JNDIDataAccessor;
import org.lorleto.util.data.MapDataAccessor;
import org.lorleto.util.data.MissingDataException;
import org.lorleto.util.data.PrefixedDataAccessor;
import org.lorleto.util.naming.JNDIConfig;

public class ConfigTest
{
  /** A read-only JNDI context over a map; nested maps are subcontexts. */
  static Context context(final Map<String, Object> bindings)
  {
    // Only lookup and listBindings are answered; any other Context method throws
    // UnsupportedOperationException. Nested maps are wrapped in a fresh proxy each time they are
    // looked up or listed.
    return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
      (proxy, method, args) -> {
        if (method.getName().equals("lookup")) {
          Object o = bindings.get(args[0]);
          // An absent name throws NameNotFoundException, as a real context does.
          if (o == null) throw new NameNotFoundException(String.valueOf(args[0]));
          return o instanceof Map ? context((Map<String, Object>) o) : o;
        }
        if (method.getName().equals("listBindings")) {
          List<Binding> list = new ArrayList<Binding>();
          for (Map.Entry<String, Object> e : bindings.entrySet())
            list.add(new Binding(e.getKey(), e.getValue() instanceof Map ? context((Map<String, Object>) e.getValue()) : e.getValue()));
          // The iterator is taken once, so the returned enumeration can be walked only a single
          // time.
          final Iterator<Binding> it = list.iterator();
          // The enumeration proxy maps every method starting with hasMore to hasNext and every
          // method starting with next to next; any other method, such as close, returns null.
          return Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { NamingEnumeration.class },
            (p, m, a) -> m.getName().startsWith("hasMore") ? (Object) it.hasNext() : m.getName().startsWith("next") ? it.next() : null);
        }
        throw new UnsupportedOperationException(method.getName());
      });
  }

  @Test
  public void everySourceGivesTheSameTree() throws Exception
  {
    Properties p = new Properties();
    p.setProperty("name", "props");
    p.setProperty("db.url", "jdbc:p");
    p.setProperty("db.pool.max", "5");
    // Dotted property names become nested children: "db.pool.max" is reached through child db,
    // then child pool, then key max, while "db.url" is also readable directly from the root.
    Config props = new ConfigFromProperties(p);
    assertEquals(5, props.getChild("db").getChild("pool").getInt("max"));
    assertEquals("jdbc:p", props.getString("db.url"));

    Config xml = ConfigFromXML.create(new StringReader("<c name='xml'><db timeout='3' enabled='yes'/></c>"));
    // xml is listed first, so its "name" value wins over the one from props.
    Config chain = new ConfigChain(xml, props);
    assertEquals("xml", chain.getString("name"));
    // the db child merges both sides, the first one winning
    assertEquals(3, chain.getChild("db").getInt("timeout"));
    assertEquals("jdbc:p", chain.getChild("db").getString("url"));
    // The XML attribute value yes is read as true through FilteredConfig.
    assertTrue(new FilteredConfig(chain).getChild("db").getBoolean("enabled"));
    // Neither source has "missing", so the default 7 is returned.
    assertEquals(7, chain.getChild("db").getInt("missing", 7));

    Config bundle = new ConfigFromResourceBundle(new ListResourceBundle() {
      protected Object[][] getContents() { return new Object[][] { { "db.url", "jdbc:b" } }; }
    });
    // Bundle keys are split on dots in the same way as property names.
    assertEquals("jdbc:b", bundle.getChild("db").getString("url"));
    assertEquals("dflt", bundle.getString("footer", "dflt"));
    try {
      bundle.getString("footer");
      fail();
    } catch (Config.MissingParameterException e) {
      // an absent key is a missing parameter, not a MissingResourceException
    }

    Map<String, Object> db = new HashMap<String, Object>();
    db.put("url", "jdbc:j");
    Map<String, Object> root = new HashMap<String, Object>();
    root.put("db", db);
    root.put("name", "jndi");
    Config jndi = new JNDIConfig(context(root));
    assertEquals("jdbc:j", jndi.getChild("db").getString("url"));
    // The root holds exactly one child (db) and one plain value (name), so index 0 is fixed even
    // though the maps are HashMaps.
    assertEquals("db", jndi.getChildrenParameterNames()[0]);
    assertEquals("name", jndi.getParameterNames()[0]);
    try {
      jndi.getString("db");
      fail();
    } catch (Config.MissingParameterException e) {
      // a subcontext is not a value
    }

    Map<String, Object> map = new HashMap<String, Object>();
    map.put("app.name", "map");
    map.put("app.port", 80);
    // The chain asks JNDI first, where "name" is found. "port" is not bound in JNDI, so the lookup
    // falls through to the prefixed accessor, which reads "app.port" from the map.
    DataAccessor data = DataAccessorChain.createChain(new JNDIDataAccessor(context(root)),
                                                      new PrefixedDataAccessor(new MapDataAccessor(map), "app."));
    assertEquals("jndi", data.getData("name"));
    assertEquals(Integer.valueOf(80), data.getData("port"));
    // "other" is in neither source, so the default is returned here and MissingDataException is
    // thrown without one.
    assertEquals("none", data.getData("other", "none"));
    try {
      data.getData("other");
      fail();
    } catch (MissingDataException e) {
      // expected
    }
  }

  @Test
  public void beanConfigRefusesAMissingRequiredValue()
  {
    Job.Config config = new Job.Config();
    // Only the name is set, so the task stays unset and getTask must throw.
    config.setName("no task");
    try {
      config.getTask();
      fail();
    } catch (ConfigHelper.MissingConfigParameterException e) {
      // expected
    }
  }

  @Test
  public void wrapperDefaultsForANullValue()
  {
    Map<String, Object> map = new HashMap<String, Object>();
    // HashMap allows a null value, so "k" exists but holds null, and each typed getter below must
    // return its default.
    map.put("k", null);
    DataAccessorWrapper w = new DataAccessorWrapper(new MapDataAccessor(map));
    assertEquals(1.5, w.getDouble("k", 1.5), 0);
    assertEquals(2.5f, w.getFloat("k", 2.5f), 0);
    assertTrue(w.getBoolean("k", true));
    assertEquals('x', w.getChar("k", 'x'));
  }
}
