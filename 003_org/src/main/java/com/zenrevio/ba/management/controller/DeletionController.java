/*
 * Deletes segments whose end time plus a per-cluster retention lies in the past. On becoming
 * master it reads each cluster's retention, time unit and maxPartition from config. It then
 * subscribes to ZooKeeper child changes under that cluster's segment-info path and loads the
 * segment list into clusterSegmentInfoMap. A child-change listener, and optionally a fixed-delay
 * refresh thread, later replace those lists. doExecute walks the lists and calls deleteSegment for
 * expired segments. doExecute, the listener, the refresh task and the initial load all hold the
 * same lock, so a list is never swapped while a deletion pass iterates it.
 */
package com.zenrevio.ba.management.controller;

import com.zenrevio.ba.gazelle.SegmentTimeType;
import com.zenrevio.ba.management.SegmentInfo;
import com.zenrevio.ba.management.SegmentTracker;
import com.zenrevio.ba.management.SegmentZkUtils;
import com.zenrevio.ba.util.FileUploadUtils;
import com.zenrevio.indexing.activity.time.Clock;
import com.zenrevio.plugin.SenseiPluginRegistry;
import com.yammer.metrics.Metrics;
import com.yammer.metrics.core.Counter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.I0Itec.zkclient.IZkChildListener;

public class DeletionController extends BaController {
  /**
   * Guards clusterSegmentInfoMap. Without it, a listener's put during doExecute's keySet iteration
   * could throw ConcurrentModificationException on the plain HashMap.
   */
  private final Object lock = new Object();
  /**
   * A value may be null rather than empty when the cluster's segment-info path does not exist,
   * because getSegmentInfoFromZookeeper returns null in that case.
   */
  private volatile Map<String, List<SegmentInfo>> clusterSegmentInfoMap = new HashMap<>();
  /**
   * Replaced as a whole in doBecomeMaster and holds only entries that passed DeletionInfo.isValid.
   */
  private volatile Map<String, DeletionInfo> clusterDeletionInfoMap = new HashMap<>();
  /**
   * Keeps the exact listener instance per cluster so doStop can unsubscribe it.
   */
  private volatile Map<String, IZkChildListener> segmentInfoChildChangeListenersMap = new HashMap<>();

  private final static Counter DELETED_SEGMENTS_METRICS = Metrics.newCounter(SegmentTracker.class, "controllerNumberOfSegmentsDeleted");
  private final static Counter FAILED_TO_DELETE_SEGMENTS_METRICS = Metrics.newCounter(SegmentTracker.class, "controllerNumberOfSegmentsFailedToDelete");
  private final static Counter EXECUTIONS_METRICS = Metrics.newCounter(SegmentTracker.class, "deletionControllerExecutions");

  private final static Counter UPDATED_SEGMENTSINFO_METRICS =
      Metrics.newCounter(SegmentTracker.class, "updatedSegmentsInfo");
  private final static Counter UPDATED_DELETIONCONTROLLERINFO_METRICS =
      Metrics.newCounter(SegmentTracker.class, "updatedDeletionControllerInfo");

  /**
   * Static, so it is shared by every DeletionController instance. It is reused unless it is null
   * or already shut down.
   */
  private volatile static ScheduledExecutorService updateDeletionControllerExecutorService = null;
  /**
   * Interpreted in seconds, both as the period and as the cap on the initial delay.
   */
  private long updateDeletionControllerFrequency;

  /**
   * One full deletion pass. It holds the lock for the whole pass, so refreshes wait until every
   * cluster has been processed.
   */
  @Override
  public void doExecute() {
    synchronized (getLock()) {
      logger.info("[Deletion Controller Execution Thread] wakes up!");
      long deletionControllerStartTime = System.currentTimeMillis();
      EXECUTIONS_METRICS.inc();

      // Both maps must be non-empty. With segments but no valid configs, or the reverse, nothing
      // is deleted.
      if (clusterSegmentInfoMap == null || clusterDeletionInfoMap == null
          || clusterSegmentInfoMap.size() == 0 || clusterDeletionInfoMap.size() == 0) {
        logger.info("Skipping Deletion Controller execution: No configs for any cluster.");
        return;
      }

      for (String clusterName : clusterSegmentInfoMap.keySet()) {
        // A cluster can have a segment list but no valid DeletionInfo, so each cluster is checked
        // before use.
        if (!clusterDeletionInfoMap.containsKey(clusterName)
            || !clusterDeletionInfoMap.get(clusterName).isValid()) {
          logger.info("Skipping Deletion Controller execution for cluster: "
              + clusterName + ": Missing or invalid configs for DeletionInfo.");
          continue;
        }
        if (clusterSegmentInfoMap.get(clusterName) == null || clusterSegmentInfoMap.get(clusterName).size() == 0) {
          logger
              .info("Skipping Deletion Controller execution for cluster: "
                  + clusterName + ": No segments.");
          continue;
        }

        logger.info("Executing cluster: " + clusterName);
        long clusterDeletionStartTime = System.currentTimeMillis();
        for (SegmentInfo segmentInfo : clusterSegmentInfoMap.get(clusterName)) {
          // Both keys are required to compute expiry. A segment lacking either is never deleted.
          if (segmentInfo.getConfig() == null
              || segmentInfo.getConfig().get("segment.endTime") == null
              || segmentInfo.getConfig().get("segment.time.Type") == null) {
            logger.info("Skipping  Deletion Controller execution for segment: "
                + segmentInfo.getSegmentId()
                + ": Missing configs for segment.endTime or segment.time.Type");
            continue;
          }

          Long currentRetention = clusterDeletionInfoMap.get(clusterName).getRetention();
          TimeUnit currentTimeUnit = clusterDeletionInfoMap.get(clusterName).getTimeUnit();

          // A non-numeric end time or an unknown SegmentTimeType name throws here. It is logged
          // and the loop moves to the next segment.
          try {
            long endTime =
                Long.parseLong((String) segmentInfo.getConfig().get("segment.endTime"));
            SegmentTimeType segmentTimeType =
                SegmentTimeType.valueOf((String) segmentInfo.getConfig().get("segment.time.Type"));
            // Expiry test with a strict less-than. Example: end time 1,000,000,000 ms and a
            // retention of 7 DAYS (604,800,000 ms) sum to 1,604,800,000. A Clock.getTime() of
            // 1,700,000,000 deletes the segment; a value exactly equal to the sum keeps it.
            if (segmentTimeType.toMillis(endTime) + currentTimeUnit.toMillis(currentRetention) < Clock
                .getTime()) {
              logger.info("deleting segment - " + segmentInfo.getSegmentId()
                  + " with props" + segmentInfo.toJson());
              logger.info("segment end_time: " + segmentTimeType.toMillis(endTime)
                  + ",  retention: " + currentTimeUnit.toMillis(currentRetention)
                  + ",  current time(): " + Clock.getTime());
              
              long segmentDeletionStartTime = System.currentTimeMillis();
              deleteSegment(segmentInfo);
              logger.info("Finished deleting segment: " + segmentInfo.getSegmentId() + " with total time: "
                  + (System.currentTimeMillis() - segmentDeletionStartTime) + " milliseconds");
            }
          } catch (Exception ex) {
            logger.error("Find an error when deleting the segment: "
                + segmentInfo.getSegmentId());
          }
        }
        logger.info("Finished executing cluster: " + clusterName + " with total time: "
            + (System.currentTimeMillis() - clusterDeletionStartTime) + " milliseconds");
      }
      logger.info("Finished Deletion Controller with total time: "
          + (System.currentTimeMillis() - deletionControllerStartTime) + " milliseconds");
      logger.info("[Deletion Controller Execution Thread] sleeps!");
    }
  }

  /**
   * Removes the segment in three steps: from active segments, then its files, then its ZooKeeper
   * info node. Failures are counted here and never reach doExecute.
   */
  private void deleteSegment(SegmentInfo segmentInfo) {
    try {
      // The cluster name comes from the segment's own config, not from the doExecute loop key.
      String clusterName = (String) segmentInfo.getConfig().get("segment.cluster.name");
      
      logger.info("Trying to delete Segment from active segments!");
      int maxPartition = clusterDeletionInfoMap.get(clusterName).getMaxPartition();
      // The partition lookup starts at partition 0. A result in 0..maxPartition is logged as the
      // partition it was removed from; any other value is logged as not found, and deletion still
      // continues.
      int partition = SegmentZkUtils.getPartitionIdFromActiveSegments(zkClient, clusterName, 0, segmentInfo.getSegmentId());
      int actualDeletedPartition = SegmentZkUtils.removeFromActiveSegments(zkClient, clusterName, partition, maxPartition, segmentInfo.getSegmentId());
      if (actualDeletedPartition >= 0 && actualDeletedPartition <= maxPartition) {
        logger.info("Removed the active segment from partition: " + actualDeletedPartition);
      } else {
        logger.info("Couldn't find the segment in active segments.");
      }
      
      for (String pathUrl : segmentInfo.getPathUrls()) {
        try {
          logger.info("Trying to delete the segment file from parhUrl: " + pathUrl);
          FileUploadUtils.deleteFile(pathUrl);
        } catch (Exception ex) {
          logger.error("Cannot delete the file! " + ex.getMessage());
          // The rethrow stops deleting the remaining files and skips the ZooKeeper removal. The
          // info node stays, so the segment reappears on the next refresh and is tried again.
          throw ex;
        }
      }
      logger.info("Trying to delete the segment from zookeeper path: "+ 
          SegmentZkUtils.getSegmentInfoPath(clusterName, segmentInfo.getSegmentId()));
      // A missing info node counts as a failed deletion, even though the files were already
      // deleted above.
      if (zkClient.exists(SegmentZkUtils.getSegmentInfoPath(clusterName, segmentInfo.getSegmentId()))) {
        zkClient.deleteRecursive(SegmentZkUtils.getSegmentInfoPath(clusterName, segmentInfo.getSegmentId()));
        DELETED_SEGMENTS_METRICS.inc();
      } else {
        logger.info("Couldn't find Segment: " + segmentInfo.getSegmentId() + ", in zookeeper path: " + 
            SegmentZkUtils.getSegmentInfoPath(clusterName, segmentInfo.getSegmentId()));
        FAILED_TO_DELETE_SEGMENTS_METRICS.inc();
      }
    } catch (Exception ex) {
      logger.error("Couldn't delete Segment: " + segmentInfo.getSegmentId());
      FAILED_TO_DELETE_SEGMENTS_METRICS.inc();
    }
  }

  @Override
  public String getControllerName(SenseiPluginRegistry pluginRegistry, Map<String, String> config) {
    return "DeletionController";
  }

  /**
   * Configs are parsed before the lock is taken. Subscribing before the initial read means a
   * change made during that read still triggers a later refresh. That listener blocks on the lock
   * until this loop finishes.
   */
  @Override
  protected void doBecomeMaster(Map<String, String> config, SenseiPluginRegistry pluginRegistry) {
    clusterDeletionInfoMap = getClusterDeletionInfoMapFromConfigs(config, pluginRegistry);
    synchronized (getLock()) {
      for (String clusterName : clusterDeletionInfoMap.keySet()) {
        subscribeChildrenChangeFromZookeeper(clusterName);
        clusterSegmentInfoMap.put(clusterName, getSegmentInfoFromZookeeper(clusterName, SegmentZkUtils.getSegmentInfoPath(clusterName)));
      }
    }
    
    startUpdateDeletionControllerThread(config);
  }

  /**
   * Reads keys of the form prefix.cluster for retention, timeUnit and maxPartition, and returns
   * copies of only the valid per-cluster entries.
   */
  private Map<String, DeletionInfo> getClusterDeletionInfoMapFromConfigs(Map<String, String> config, SenseiPluginRegistry pluginRegistry) {
    Map<String, DeletionInfo> tempClusterDeletionInfoMap = new HashMap<>();
    for (String key : config.keySet()) {

      // The prefix match is case-sensitive, so a key like Retention.c1 is ignored.
      if (!(key.startsWith("retention.") || key.startsWith("timeUnit.") || key
          .startsWith("maxPartition."))) {
        continue;
      }

      // Everything after the first dot is the cluster name. Example: "retention.us.east" gives
      // cluster "us.east" and configName "retention".
      String clusterName = key.substring(key.indexOf(".") + 1, key.length());
      String configName = key.substring(0, key.indexOf("."));

      if (configName.contains(".")) {
        continue;
      }

      // An entry is created on the first key seen for a cluster. Keys not yet seen keep the
      // invalid defaults from DeletionInfo's constructor.
      if (!tempClusterDeletionInfoMap.containsKey(clusterName)) {
        tempClusterDeletionInfoMap.put(clusterName, new DeletionInfo());
        tempClusterDeletionInfoMap.get(clusterName).setClusterName(clusterName);
      }

      logger.info("Read " + configName + " config for cluster: " + clusterName + " in deletion controller.");
      if (configName.equalsIgnoreCase("retention")) {
        try {
          tempClusterDeletionInfoMap.get(clusterName).setRetention(Long.parseLong(config.get(key)));
        } catch (Exception e) {
          logger.info("Invalid config value of retention: " + config.get(key) + " for cluster: " + clusterName);
          tempClusterDeletionInfoMap.get(clusterName).setRetention((long) -1);
        }
      }

      if (configName.equalsIgnoreCase("timeUnit")) {
        try {
          // TimeUnit.valueOf needs the exact constant name. "DAYS" works, while "days" throws and
          // leaves the time unit null, which makes the cluster invalid.
          tempClusterDeletionInfoMap.get(clusterName).setTimeUnit(TimeUnit.valueOf(config.get(key)));
        } catch (Exception e) {
          logger.info("Invalid config value of timeUnit: " + config.get(key) + " for cluster: " + clusterName);
          tempClusterDeletionInfoMap.get(clusterName).setTimeUnit(null);
        }
      }

      if (configName.equalsIgnoreCase("maxPartition")) {
        try {
          tempClusterDeletionInfoMap.get(clusterName).setMaxPartition(Integer.parseInt(config.get(key)));
        } catch (Exception e) {
          logger.info("Invalid config value of maxPartition: " + config.get(key) + " for cluster: " + clusterName);
          tempClusterDeletionInfoMap.get(clusterName).setMaxPartition(-1);
        }
      }
    }
    Map<String, DeletionInfo> returnClusterDeletionInfoMap = new HashMap<>();

    // A cluster is dropped if any of its three values is missing or unparsable. Its segments are
    // then never loaded or deleted.
    for (String clusterName : tempClusterDeletionInfoMap.keySet()) {
      if (tempClusterDeletionInfoMap.get(clusterName).isValid()) {
        logger.info("Adding configs for cluster: " + clusterName + " in deletion controller.\n"
            + tempClusterDeletionInfoMap.get(clusterName).toString());

        returnClusterDeletionInfoMap.put(clusterName,
            new DeletionInfo(tempClusterDeletionInfoMap.get(clusterName)));
      } else {
        logger.info("Not adding invalid configs for cluster: " + clusterName + " in deletion controller.\n"
            + tempClusterDeletionInfoMap.get(clusterName).toString());
      }
    }
    return returnClusterDeletionInfoMap;
  }

  private void subscribeChildrenChangeFromZookeeper(String clusterName) {
    IZkChildListener listener = getSegmentInfoChildChangeListener();
    zkClient.subscribeChildChanges(SegmentZkUtils.getSegmentInfoPath(clusterName), listener);
    segmentInfoChildChangeListenersMap.put(clusterName, listener);
    logger.info("Subscribed child changes for cluster: " + clusterName + ", with zookeeper path: " + SegmentZkUtils.getSegmentInfoPath(clusterName));
  }

  /**
   * Each call returns a new listener instance, so each cluster gets its own listener to
   * unsubscribe later.
   */
  private IZkChildListener getSegmentInfoChildChangeListener() {
    return new IZkChildListener() {
      @Override
      public synchronized void handleChildChange(String parentPath, List<String> clusterChildList)
          throws Exception {
        synchronized (getLock()) {
          // extract clusterName from parentPath
          String clusterName = parentPath.substring((SegmentZkUtils.getZkRoot() + "/").length());
          clusterName = clusterName.substring(0, clusterName.indexOf('/'));

          logger.info("[SegmentInfo HandleChildChange Thread] wakes up for cluster: " +
              clusterName + "! Trying to update the SegmentInfo!");

          // The child list passed in is ignored. The whole list is reread from the path, so
          // removals and additions are both picked up.
          clusterSegmentInfoMap.put(clusterName, getSegmentInfoFromZookeeper(clusterName, parentPath));

          logger.info("[SegmentInfo HandleChildChange Thread] sleeps!");
        }
      }
    };
  }
  
  /**
   * Returns null rather than an empty list when the path is absent. doExecute skips null and empty
   * lists alike.
   */
  private List<SegmentInfo> getSegmentInfoFromZookeeper(String clusterName, String segmentInfoPath) {
    long startTime = System.currentTimeMillis();
    List<SegmentInfo> segmentInfoList = new ArrayList<>();
    List<String> clusterChildList = null;
    if (zkClient.exists(segmentInfoPath)) {
      clusterChildList = zkClient.getChildren(segmentInfoPath);
    }
    
    logger.info("Trying to get the SegmentInfo from Zookeeper for cluster: " + clusterName + 
        ", counter: " + UPDATED_SEGMENTSINFO_METRICS.count());
    UPDATED_SEGMENTSINFO_METRICS.inc();
    
    if (clusterChildList == null) {
      logger.info("No segment for cluster: " + clusterName);
      logger.info("Finished getting SegmentInfo for cluster: " + clusterName + 
          " with total time: " + (System.currentTimeMillis() - startTime) + " milliseconds");
      return null;
    }
    logger.info("Trying to retrieve " + clusterChildList.size() + 
        " SegmentInfo for cluster: " + clusterName);
    for (String segmentId : clusterChildList) {
      // Each child node name is taken as a segment id and fetched with its own ZooKeeper read.
      segmentInfoList.add(SegmentInfo.retrieveFromZookeeper(zkClient, clusterName, segmentId));
    }
    logger.info("Finished getting SegmentInfo for cluster: " + clusterName + 
        " with total time: " + (System.currentTimeMillis() - startTime) + " milliseconds");
    return segmentInfoList;
  }
  
  /**
   * Runs only when updateDeletionControllerSwitch equals "true", ignoring case. A missing or
   * non-numeric frequency makes parseLong throw NumberFormatException out of doBecomeMaster.
   */
  private void startUpdateDeletionControllerThread(Map<String, String> config) {
    if ("true".equalsIgnoreCase(config.get("updateDeletionControllerSwitch"))) {
      logger.info("Initialing the UpdateDeletionController Thread!");
      
      updateDeletionControllerFrequency = Long.parseLong(config.get("updateDeletionControllerFrequency"));
      // Calling this again while the executor is still running adds another periodic task to that
      // same executor.
      if (updateDeletionControllerExecutorService == null || updateDeletionControllerExecutorService.isShutdown()) {
        updateDeletionControllerExecutorService = Executors.newScheduledThreadPool(1, new ThreadFactory() {
          @Override
          public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("UpdateDeletionControllerThread");
            return thread;
          }
        });
      }
      
      // The initial delay is capped at the frequency. With a frequency of 600, the first refresh
      // comes after 600 seconds; with 400,000, it comes after 300,000 seconds.
      long initialDelay = 300000L;
      if (updateDeletionControllerFrequency < initialDelay) {
        initialDelay = updateDeletionControllerFrequency;
      }
      
      // With a fixed delay, the next refresh starts one period after the previous one finishes.
      // The task takes the same lock as doExecute.
      updateDeletionControllerExecutorService.scheduleWithFixedDelay(new Runnable() {
        @Override
        public void run() {
          synchronized (getLock()) {
            updateDeletionController();
          }
        }
      }, initialDelay,
          updateDeletionControllerFrequency, TimeUnit.SECONDS);
      logger.info("UpdateDeletionController Thread Started with cycling: " + 
          updateDeletionControllerFrequency + " Seconds!");
    } else {
      logger.info("Won't start the UpdateDeletionController Thread: updateDeletionControllerSwitchConfig = " 
          + config.get("updateDeletionControllerSwitch"));  
    }
  }
  /**
   * Reloads every configured cluster from ZooKeeper. This covers changes that child-change events
   * do not report, such as edits to an existing segment's data.
   */
  private void updateDeletionController() {
    logger.info("[UpdateDeletionController Thread] wakes up! Trying to update SegmentInfo for all reserved clusters! Counter = " +
      UPDATED_DELETIONCONTROLLERINFO_METRICS.count());
    long threadStartTime = System.currentTimeMillis();
    UPDATED_DELETIONCONTROLLERINFO_METRICS.inc();
    
    for (String clusterName : clusterDeletionInfoMap.keySet()) {
      clusterSegmentInfoMap.put(clusterName, getSegmentInfoFromZookeeper(clusterName, SegmentZkUtils.getSegmentInfoPath(clusterName)));
    }
    logger.info("Finished updating all clusters for DeletionController with total time: " + 
        (System.currentTimeMillis() - threadStartTime) + " milliseconds");
    logger.info("[UpdateDeletionController Thread] sleeps!");
  }
  private Object getLock() {
    return lock;
  }
  /**
   * Unsubscribes each cluster's listener and shuts down the shared executor. A
   * ScheduledThreadPoolExecutor drops periodic tasks on shutdown by default, and a later
   * doBecomeMaster creates a new executor because isShutdown is true.
   */
  @Override
  protected void doStop() {
    for (String clusterName : clusterDeletionInfoMap.keySet()) {
      if (segmentInfoChildChangeListenersMap != null && segmentInfoChildChangeListenersMap.containsKey(clusterName)) {
        logger.info("Trying to unsubscribeChildChanges for cluster: " + clusterName);
        zkClient.unsubscribeChildChanges(
            SegmentZkUtils.getSegmentInfoPath(clusterName),
            segmentInfoChildChangeListenersMap.get(clusterName));
      }
    }
    if (updateDeletionControllerExecutorService != null) {
      // The null and shutdown check is repeated inside the block because the static field is
      // shared with other instances.
      synchronized (updateDeletionControllerExecutorService) {
        if (updateDeletionControllerExecutorService != null
            && !updateDeletionControllerExecutorService.isShutdown()) {
          updateDeletionControllerExecutorService.shutdown();
        }
        logger.info("[UpdateDeletionController Thread] shutdown!");
      }
    }
  }
}
