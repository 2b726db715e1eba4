package org.lorleto.util;

import java.util.LinkedList;
import java.util.List;

import org.lorleto.log.Log;

public class CompositeStartable implements Startable {

   public static final String MODULE = CompositeStartable.class.getName();

   public static final Log log = Log.getLog(MODULE);

   /**
    * List of registered startables
    */
   private final List<Startable> _startables;

   /**
    * Constructor with startables
    */
   public CompositeStartable(List<Startable> startables) {
      _startables = startables;
   }

   /**
    * Constructor with no startables
    */
   public CompositeStartable() {
      this(new LinkedList<Startable>());
   }

   /**
    * Starts all registered startables
    */
   @Override
   public void start() throws Exception {
      if (_startables.size() > 0) {
         log.info("Starting startables...");

         for (Startable startable : _startables) {
            log.info("Starting " + Utils.identityString(startable));

            startable.start();
         }
      }
   }

   /**
    * Register a startable for this container
    *
    * @param startable Startable to add to this container
    * @return The startable that has been added.
    */
   public Startable registerStartable(Startable startable) {
      _startables.add(startable);
      return startable;
   }

   /**
    * Base object to configure a composite startable
    */
   public static class Config {

      private List<Startable> _startables = new LinkedList<Startable>();

      /**
       * Get startables to launch at container startup
       */
      public List<Startable> getStartables() {
         return _startables;
      }

      /**
       * Set list of startables to launch
       */
      public void setStartables(List<Startable> startables) {
         _startables = startables;
      }
   }

   /**
    * Constructor using configuration
    */
   public CompositeStartable(Config config) {
      this(config.getStartables());
   }
}
