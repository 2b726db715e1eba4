/*
 * Keeps one serializable object in memory for each subclass instance and loads it lazily on the
 * first getCachedObject call. It loads from a disk copy, which is then brought up to date through
 * updateFromDB, or else from the DB through loadFromDB. Every constructed manager joins a static
 * list that the static operations walk: suspending and restarting DB notifications, and
 * saveCaches, which a JVM shutdown hook runs to write each dirty cache back to its configured
 * file. DB notifications for the manager's condition name call receiveDBNotification, which
 * reapplies updateFromDB, and readers can block in sync until the subclass's isSynched reports the
 * wanted time.
 */
package com.linkedin.util.db;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.lorleto.log.Log;
import org.lorleto.util.Config;
import org.lorleto.util.sql.DBNotifyRecipient;
import org.lorleto.util.sql.Transaction;

/**
 * Utility class for managing a specific in-memory cache. 
 *  - Loads the cache on-demand.
 *  - Supports saving/restoring on-disk copies of the cache.
 *  - Supports receiving asynchronous update notifications broadcasted from the database.
 */
public abstract class CacheManager implements DBNotifyRecipient
{
  public static final String MODULE = CacheManager.class.getName();
  public static final Log log = Log.getLog(MODULE);

  /**
   * Every instance joins this list in its constructor and none is ever removed; the static walkers
   * lock it, and most copy it first so that DB and file work runs outside the lock.
   */
  private static final ArrayList cacheManagers = new ArrayList();
  /**
   * Global switch read by both register and unregister; once it is false both become no-ops for
   * every manager, including managers that were already registered.
   */
  private static boolean dbNotificationsEnabled = true;

  static {
    // Set a shutdown hook to unregister notifications and save dirty caches
    Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHandler()));
  }

  /**
   * Unregisters every manager while holding the list lock; an SQLException ends the loop and
   * leaves the later managers registered.
   */
  public static void suspendUpdatesFromDB() throws SQLException
  {
    synchronized (cacheManagers) {
      int size = cacheManagers.size();
      for (int i=0; i<size; i++) {
        CacheManager manager = (CacheManager)cacheManagers.get(i);
        manager.unregisterForDBNotifications();
      }
    }
  }

  /**
   * Reload every cache, through its RestartUpdateManager if it has one, otherwise
   * from the DB, and register it again for DB notifications.
   */
  public static void restartUpdatesFromDB() throws SQLException
  {
    // The clone lets the restart work, which may hit the DB, run without blocking constructors
    // that add to the list.
    ArrayList managers;
    synchronized (cacheManagers) {
      managers = (ArrayList)cacheManagers.clone();
    }

    int size = managers.size();
    for (int i=0; i<size; i++) {
      CacheManager manager = (CacheManager)managers.get(i);

      RestartUpdateManager restartManager = manager.getRestartUpdateManager();
      if( null != restartManager )
        restartManager.restartUpdate( manager );
      else
        manager.performNormalRestart();

      manager.registerForDBNotifications();
    }

  }

  public static void disableDBNotifications()
  {
    dbNotificationsEnabled = false;
  }

  private Config moduleConfig;
  private String notifyConditionName;
  /**
   * Set by a DB load or by subclasses through dirty(), and cleared only after a successful write
   * to disk; saveCaches writes only dirty caches.
   */
  private boolean isDirty;
  /**
   * Null means not loaded yet; getCachedObject treats null as the trigger for the whole load
   * sequence.
   */
  private Serializable cachedObject;
  /**
   * Monitor shared by sync, notifySynched and subclasses (through getSavepointLock) for waiting on
   * sync progress.
   */
  private Object savepointLock = new Object();
  
  public CacheManager(Config moduleConfig, String notifyConditionName)
  {
    this.moduleConfig = moduleConfig;
    this.notifyConditionName = notifyConditionName;
    synchronized (cacheManagers) {
      // Joining the list is what brings this instance under the shutdown save and the static
      // suspend and restart calls.
      cacheManagers.add(this);
    }
  }

  /*
   * Returns a recent snapshot copy of the cached object.
   */
  protected abstract Serializable loadFromDB() throws SQLException;
  protected abstract Serializable loadFromCache(ObjectInputStream in) throws ClassNotFoundException, IOException;
  protected abstract void saveToCache(ObjectOutputStream out) throws IOException;
  protected abstract void updateFromDB() throws SQLException;

  protected abstract String getCacheName(); // useful for logging

  /**
   * Returning null makes restartUpdatesFromDB fall back to performNormalRestart; subclasses
   * override this to supply their own restore.
   */
  protected RestartUpdateManager getRestartUpdateManager()
  {
    return null;
  }

  public Serializable getCachedObject()
  {
    // Only the first call, or a later call while the object is still null, does any work;
    // otherwise the held object is returned directly.
    if (cachedObject == null)
    {
      File cacheFile = null;
      try
      {
        // An IllegalArgumentException from the config lookup leaves cacheFile null, so the load
        // goes straight to the DB.
        cacheFile = getCacheFile();
      }
      catch (IllegalArgumentException e)
      {
        // Invalid 'file' argument; ignore
        log.warn("Can't find 'cachefile' config parameter");
      }
      try
      {
        if (cacheFile != null && cacheFile.exists())
        {
          // The disk copy is caught up with DB changes by updateFromDB; a failed read is only
          // logged and leaves cachedObject null.
          loadFromCache(cacheFile);
          doUpdateFromDB();
        }
        // Null here covers a missing file, a failed read, or a load that returned null, and each
        // of these falls back to a full DB load.
        if( null == cachedObject ) {
          performNormalRestart();
        }
        // Registering after the load means DB notifications reach this manager only once a cached
        // object is in place.
        registerForDBNotifications();
      }
      catch( SQLException e ) {
        // An SQLException skips registration; if it came from updateFromDB the disk copy is kept
        // and returned, so later calls won't retry.
        log.error( "Can't initialize or update cached object from DB", e );
      }
      
    }
    return cachedObject;
  }
  
  public void performNormalRestart() throws SQLException
  {
    // Cleared first so that if loadFromDB throws, the object stays null and the next
    // getCachedObject tries the load again.
    cachedObject = null;
    log.info("Loading " + getCacheName() + " info from DB...");
    cachedObject = loadFromDB();
    // A DB load marks the cache dirty so the shutdown save writes a fresh disk copy; a load from
    // disk does not.
    dirty();
    log.info("Finished loading " + getCacheName() + " info from DB.");
  }

  private void registerForDBNotifications() throws SQLException
  {
    // A null or empty condition name skips registration; the callback is set up inside a
    // Transaction that is ended even on failure.
    if( dbNotificationsEnabled && null != notifyConditionName && notifyConditionName.length() > 0) {
      Transaction tx = Transaction.begin();
      try {
        tx.getDBInterface().registerCallback(notifyConditionName, this);
      } finally {
        tx.end();
      }
    }
  }

  private void unregisterForDBNotifications() throws SQLException
  {
    if( dbNotificationsEnabled && null != notifyConditionName && notifyConditionName.length() > 0 ) {
      Transaction tx = Transaction.begin();
      try {
        tx.getDBInterface().unregisterCallback(notifyConditionName, this);
      } finally {
        tx.end();
      }
    }
  }

  private File getCacheFile()
  {
    String cacheConfig = moduleConfig.getString("cachefile");
    return new File(cacheConfig);
  }

  protected String getCacheFileDirectory()
  {
    String cacheConfig = moduleConfig.getString("cachefile");
    // Returns the path up to and including the last separator; on Unix 'data/cache/users.ser'
    // gives 'data/cache/', and 'users.ser' with no separator gives './'.
    int index = cacheConfig.lastIndexOf(File.separatorChar);
    return index >= 0 ? cacheConfig.substring(0, index+1) : "."+File.separator;
  }

  private void loadFromCache(File file)
  {
    try
    {
      log.info("Loading " + getCacheName() + " cache from disk...");
      ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
      try {
        cachedObject = loadFromCache(in);
      } finally {
        in.close();
      }
      log.info("Finished loading " + getCacheName() + " cache.");
    }
    catch (ClassNotFoundException e)
    {
      log.error("Can't find class.", e);
    }
    catch (IOException e)
    {
      log.error("Could not load cache.", e);
    }
  }

  private void doUpdateFromDB() throws SQLException
  {
      log.info("Updating " + getCacheName() + " cache from DB...");
      long start = System.currentTimeMillis();
      // Elapsed time is logged around the subclass's updateFromDB; an exception skips the finish
      // log and reaches the caller.
      updateFromDB();
      long stop = System.currentTimeMillis();
      log.info("Finished updating " + getCacheName() + " cache from DB in " + (stop-start) + "ms.");
  }

  public boolean isDirty()
  {
    return isDirty;
  }

  public void dirty()
  {
    isDirty = true;
  }

  protected void clearDirty()
  {
    isDirty = false;
  }

  /**
   * To avoid NPEs just use a zero timestamp for nulls.
   */
  protected Timestamp getNonNullTimestamp(ResultSet rs, int index) throws SQLException
  {
    Timestamp result = rs.getTimestamp(index);
    if (result == null)
    {
      // Epoch zero replaces SQL NULL so callers can compare timestamps without null checks.
      result = new Timestamp(0);
    }
    return result;
  }

  /**
   * Blocks until the cache has reached the given sync time or the timeout expires.
   * Updaters wake waiting readers through notifySynched().
   */
  public boolean sync(Timestamp syncTime, long timeoutms) throws InterruptedException {
    // The deadline is absolute: a timeoutms of 500 at time T gives T+500, and each pass recomputes
    // what is left, so wake-ups never extend the total.
    long end = System.currentTimeMillis()+timeoutms;
    while( true ) {
      synchronized( savepointLock ) {
        // Checked under the lock before every wait, so a state reached before this thread waited
        // is seen, and spurious wake-ups simply loop.
        if( isSynched( syncTime ) )
          return true;

        long wait = end - System.currentTimeMillis();
        // A zero or negative timeout returns false after a single isSynched check.
        if( wait <= 0 ) {
          log.warn( "Sync timeout of "+timeoutms+"ms exceeded" );
          return false;
        }
        savepointLock.wait(wait);
      }
    }
  }

  /**
   * The default throws, so sync works only in subclasses that override this.
   */
  protected boolean isSynched( Timestamp timestamp ) {
    throw new UnsupportedOperationException( "Not supported at this time" );
  }

  protected Object getSavepointLock()
  {
    return savepointLock;
  }

  protected void notifySynched()
  {
    synchronized( savepointLock ) {
      // Wakes every waiter; each rechecks isSynched with its own timestamp, so one notification
      // serves readers waiting for different times.
      savepointLock.notifyAll();
    }
  }

  //
  // PRIVATE
  //
  private void saveToCache(File cacheFile) throws IOException
  {
    ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(cacheFile)));
    try {
      saveToCache(out);
    } finally {
      out.close();
    }
    // Reached only when writing and closing succeed; an IOException leaves the cache dirty.
    clearDirty();
  }

  private String getNotifyConditionName()
  {
    return notifyConditionName;
  }

  //
  // From DBNotifyRecipient
  //
  public void receiveDBNotification(String conditionName)
  {
    // The condition name is not used; any notification runs a full updateFromDB, and failures are
    // only logged.
    try {
      doUpdateFromDB();
    } catch( SQLException e ) {
      log.error( "Cannot update from DB", e );
    }
  }

  public static void saveCaches()
  {
    ArrayList managers;
    synchronized (cacheManagers) {
      // Works on a copy so the file writes don't hold the list lock.
      managers = (ArrayList)cacheManagers.clone();
    }

    int size = managers.size();
    for (int i=0; i<size; i++) {
      CacheManager manager = (CacheManager)managers.get(i);
      try {
        // Notifications are stopped before saving; a failure to unregister is reported, but the
        // save still happens.
        manager.unregisterForDBNotifications();
      } catch (SQLException e) {
        System.err.println("Cannot shutdown DB notification: " + manager.getNotifyConditionName());
      }

      if (manager.isDirty()) {
        System.out.println(new Date()+" Saving " + manager.getCacheName() + " cache...");
        try {
          // Config.MissingParameterException from the file lookup is caught along with write
          // errors, so one failing cache does not stop the rest.
          manager.saveToCache(manager.getCacheFile());
        } catch (IOException | Config.MissingParameterException e) {
          System.out.println(new Date());
          e.printStackTrace();
        }
      }
    }
  }

  private static class ShutdownHandler implements Runnable
  {
    public ShutdownHandler() {}

    public void run() {
      ArrayList managers;
      synchronized (cacheManagers) {
        managers = (ArrayList)cacheManagers.clone();
      }

      int size = managers.size();
      for (int i=0; i<size; i++) {
        CacheManager manager = (CacheManager)managers.get(i);
        try {
          // saveCaches, called below, unregisters each manager a second time before saving.
          manager.unregisterForDBNotifications();
        } catch (SQLException e) {
          System.err.println("Cannot shutdown DB notification: " + manager.getNotifyConditionName());
        }
      }

      CacheManager.saveCaches();
    }
  }
}
