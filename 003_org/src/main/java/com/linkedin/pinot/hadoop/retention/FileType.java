package com.linkedin.pinot.hadoop.retention;

/**
 * Chooses the listing filter in getSubComponents; ALL returns every entry unfiltered.
 */
public enum FileType {
  /**
   * only folders
   */
  DIRECTORY,
  /**
   * only .done files
   */
  DONE_FILE,
  /*
   * to get all files (& folders)
   */
  ALL;
}
