package org.lorleto.util.sql;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.lorleto.log.Log;
import org.lorleto.util.Destroyable;
import org.lorleto.util.Utils;
import org.lorleto.util.reflect.ReflectUtils;

/**
 * <p>This is a driver lifecycle helper class. It merely makes sure that
 * a driver is properly registered with the driver manager.</p>
 * 
 * @see ConnectionPool
 */

public class DriverLifecycle implements Destroyable {

   public static final String MODULE = DriverLifecycle.class.getName();
   public static final Log log = Log.getLog(MODULE);

   /**
    * Loads the driver class by name. Loading a JDBC driver class normally makes it register itself
    * with DriverManager. ClassNotFoundException reaches the caller.
    */
   public DriverLifecycle(String driverClass) throws ClassNotFoundException {
      _driverClass = driverClass;

      ReflectUtils.forName(_driverClass);
      // records the registered driver of that class, which the last destroy of its users
      // deregisters
      Driver loaded = null;
      synchronized(_refCounts) {
         for(Driver driver : getAllDrivers()) {
            if(driver.getClass().getName().equals(_driverClass)) {
               loaded = driver;
            }
         }
         if(loaded != null) {
            Integer count = _refCounts.get(loaded);
            _refCounts.put(loaded, count == null ? 1 : count + 1);
         }
      }
      _driver = loaded;
   }

   public void destroy() {
      if(_driver != null) {
         synchronized(_refCounts) {
            Integer count = _refCounts.get(_driver);
            if(count != null && count > 1) {
               _refCounts.put(_driver, count - 1);
               return;
            }
            _refCounts.remove(_driver);
            try {
               DriverManager.deregisterDriver(_driver);
               log.info("Unloaded driver " + _driverClass + " => " + Utils.identityString(_driver));
            }
            catch(SQLException e) {
               // destroy declares no checked exceptions, so a deregistration failure is rethrown
               // unchecked.
               throw new RuntimeException(e);
            }
         }
      }
   }

   /**
    * Helper method to get all Drivers currently registered.
    *
    * @return all Drivers currently registered
    */
   private static Set<Driver> getAllDrivers() {
      final Set<Driver> drivers = new HashSet<Driver>();
      for(Enumeration<Driver> iter = DriverManager.getDrivers(); iter.hasMoreElements();) {
         drivers.add(iter.nextElement());
      }
      return drivers;
   }

   private static final Map<Driver, Integer> _refCounts = new HashMap<Driver, Integer>();

   private final String _driverClass;
   private final Driver _driver;
}
