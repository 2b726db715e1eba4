/*
 * Per-cluster retention settings: cluster name, retention amount, its TimeUnit and maxPartition.
 * isValid decides whether DeletionController uses the entry.
 */
package com.zenrevio.ba.management.controller;

import java.util.concurrent.TimeUnit;

public class DeletionInfo {
  private String clusterName;
  private Long retention;
  private Integer maxPartition;
  private TimeUnit timeUnit;
  
  /**
   * Each default is one that isValid rejects, so a cluster must supply all three settings to be
   * valid.
   */
  public DeletionInfo() {
    this.clusterName = null;
    this.timeUnit = null;
    this.maxPartition = -1;
    this.retention = (long) -1;
  }
  
  /**
   * Copies field by field, so the controller's map does not share instances with the parsing map.
   */
  public DeletionInfo(DeletionInfo deletionInfo) {
    this.clusterName = deletionInfo.getClusterName();
    this.timeUnit = deletionInfo.getTimeUnit();
    this.maxPartition = deletionInfo.getMaxPartition();
    this.retention = deletionInfo.getRetention();
  }
  
  public String getClusterName() {
    return clusterName;
  }

  public void setClusterName(String clusterName) {
    this.clusterName = clusterName;
  }

  public Long getRetention() {
    return retention;
  }

  public void setRetention(Long retention) {
    this.retention = retention;
  }

  public Integer getMaxPartition() {
    return maxPartition;
  }

  public void setMaxPartition(Integer maxPartition) {
    this.maxPartition = maxPartition;
  }

  public TimeUnit getTimeUnit() {
    return timeUnit;
  }

  public void setTimeUnit(TimeUnit timeUnit) {
    this.timeUnit = timeUnit;
  }
  
  /**
   * Zero is accepted for retention and maxPartition. Example: retention 0 deletes a segment as
   * soon as its end time passes.
   */
  public boolean isValid() {
    if (clusterName == null)
      return false;
    if (retention < 0)
      return false;
    if (maxPartition < 0)
      return false;
    if (timeUnit == null)
      return false;
    return true;
  }

  @Override
  public String toString() {
    // Written out by hand so that a null time unit prints as "null".
    String printOut = "Deletion Info: ClusterName: " + clusterName + ", Retention: "
        + retention + ", MaxPartition: " + maxPartition + ", TimeUnit: ";
    if (timeUnit == null) {
      return printOut + "null";
    } else {
      return printOut + timeUnit.toString();
    } 
  }
}
