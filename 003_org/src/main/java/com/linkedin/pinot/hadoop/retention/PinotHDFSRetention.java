package com.linkedin.pinot.hadoop.retention;

import azkaban.common.utils.Props;

import com.linkedin.batch.jobs.AbstractHadoopJob;
import com.linkedin.pinot.hadoop.utils.LatestSegmentRefreshWatermarkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * 
 * 
 * To clean up the pinot segments in HDFS, retaining N copies
 * 
 *
 */
public class PinotHDFSRetention extends AbstractHadoopJob {
  static Configuration conf = new Configuration();
  private static final Logger LOGGER = Logger.getLogger(PinotHDFSRetention.class);
  private static final String UNDER_SCORE = "_";
  private static final String DONE = ".done";
  private static Props prop;
  Configuration config = new Configuration();

  private static String PATH_TO_BASE_DIR = null;

  private static String TAR_RETENTION_IN_DAYS = null;

  /**
   * The properties are stored in static fields shared by all instances, so run() uses the values
   * from the most recently constructed job.
   */
  public PinotHDFSRetention(String name, Props props) {
    super(name, props);
    if (System.getenv("HADOOP_TOKEN_FILE_LOCATION") != null) {
      config.set("mapreduce.job.credentials.binary", System.getenv("HADOOP_TOKEN_FILE_LOCATION"));
    }

    PATH_TO_BASE_DIR = props.getString("path.to.base.dir");
    TAR_RETENTION_IN_DAYS = props.getString("tar.retention.in.days");

  }

  /**
   * To run the azkaban job
   */
  @Override
  public void run() throws Exception {
    if (StringUtils.isBlank(PATH_TO_BASE_DIR)) {
      throw new NullPointerException("path.to.base.dir is null/empty");
    }

    if (StringUtils.isBlank(TAR_RETENTION_IN_DAYS)) {
      throw new NullPointerException("tar.retention.in.days is null/empty");
    }
    // A non-integer value throws NumberFormatException. The number is used as a count of the
    // newest directories to keep.
    int numRetentionDays = Integer.parseInt(TAR_RETENTION_IN_DAYS);
    pinotHDFSSegmentCleanUp(PATH_TO_BASE_DIR, numRetentionDays);
  }

  /**
   * To remove the expired pinot segments
   * 
   * @param parentHDFSFolder
   * @throws Exception
   */
  public static void pinotHDFSSegmentCleanUp(String parentHDFSFolder, int numCopiesToRetain) throws Exception {

    // Deletes all but the newest numCopiesToRetain segment directories, then deletes .done markers
    // older than the latest success watermark.
    FileSystem fs = FileSystem.get(conf);
    Path parentPath = new Path(parentHDFSFolder);
    List<Path> dirPathList = PinotHDFSRetention.getSubComponents(fs, parentPath, FileType.DIRECTORY);

    // An empty directory listing aborts before anything is deleted.
    if (dirPathList.isEmpty()) {
      throw new Exception(" Path list is empty");
    }

    LOGGER.info("unsorted dirPathList ---- ");
    for (Path p : dirPathList) {
      LOGGER.info(p.getName());
    }

    // sorting of paths
    Collections.sort(dirPathList, new Comparator<Path>() {
      @Override
      public int compare(Path o1, Path o2) {
        // This is plain string order, so names must be fixed-width (e.g. yyyyMMddHH) to sort
        // oldest first; "9" sorts after "10".
        return o1.getName().compareTo(o2.getName());
      }
    });

    LOGGER.info("sorted dirPathList ---- ");
    for (Path p : dirPathList) {
      LOGGER.info(p.getName());
    }

    int startIndex = 0;
    // Everything before the last numCopiesToRetain entries is deleted. With 7 directories and 3
    // kept, endIndex is 3 and indices 0 to 3 go. With fewer directories than the count, endIndex
    // is negative and nothing is deleted.
    int endIndex = dirPathList.size() - numCopiesToRetain - 1;
    if (endIndex >= 0) {
      for (int i = startIndex; i <= endIndex; i++) {
        LOGGER.info("deleting the file-" + dirPathList.get(i).getName() + "...");
        // deleting the directory or file path recursively (should be used with extra caution)
        fs.delete(dirPathList.get(i), true);
      }
    }

    // To take care of orphaned .done files, if any
    List<Path> doneFilePathList = PinotHDFSRetention.getSubComponents(fs, parentPath, FileType.DONE_FILE);

    LOGGER.info("unsorted doneFilePathList - ");
    for (Path p : doneFilePathList) {
      LOGGER.info(p.getName());
    }

    // This is reached after directory deletion; with no .done files there is nothing left to clean.
    if (doneFilePathList.isEmpty()) {
      LOGGER.info("no .done files found under " + parentHDFSFolder);
      return;
    }
    LOGGER.info("doneFileDonePathList size = " + doneFilePathList.size());

    // get the max success watermark date time in HDFS for the given folder
    DateTime maxSuccessDateTime = LatestSegmentRefreshWatermarkUtil.getHDFSMaxWaterMark(parentHDFSFolder, "success");
    LOGGER.info("maxSuccessDateTime=" + maxSuccessDateTime);
    // With no success marker the watermark is null and no .done file is removed.
    if (doneFilePathList.size() > 0 && maxSuccessDateTime != null) {

      for (Path path : doneFilePathList) {
        String fileName = path.getName();
        if (fileName.startsWith(UNDER_SCORE + UNDER_SCORE)) {
          // Throws if the last '_'-separated part is shorter than ten characters or is not a
          // yyyyMMddHH date.
          DateTime dateTime = LatestSegmentRefreshWatermarkUtil.getHDFSWatermarkDateTime(fileName);
          // The comparison is strict, so the newest success marker survives. Failure and running
          // markers older than it are removed too.
          if (dateTime.isBefore(maxSuccessDateTime)) {
            LOGGER.info("deleting the file, " + path.getName() + "..." + path.toString());
            fs.delete(path, true);
          }
        }
      }
    }
  }

  public static void pinotHDFSHandoffFileCleanUp(Path parentHDFSFolder) {
  }

  /**
   * Method to get the list of sub components of the given type
   * 
   * @param fs
   *          FileSystem object, hdfs file system
   * @param parentPath
   *          Path parent directory in HDFS to be cleaned
   * @param fileType
   *          whether directories/.done file/all
   * @return pathList containing the matching paths
   * @throws IOException
   */
  public static List<Path> getSubComponents(FileSystem fs, Path parentPath, FileType fileType)
      throws IOException {

    if (fs == null) {
      throw new NullPointerException("argument fs can't be null");
    }
    if (parentPath == null) {
      throw new NullPointerException("argument parentPath can't be null");
    }

    FileStatus[] files = fs.listStatus(parentPath);
    LOGGER.info("getOnlyFolders files =" + (files == null ? 0 : files.length));
    // An empty result is an immutable list; callers must not add to it.
    if (files == null || files.length == 0) {
      return Collections.emptyList();
    }
    LOGGER.info("getOnlyFolders");

    // A null fileType fails here with NullPointerException. The default branch runs only for
    // constants not listed in the switch.
    switch (fileType) {
      case DIRECTORY:
        return getOnlyFolders(files);
      case DONE_FILE:
        return getOnlyDoneFiles(files);
      case ALL:
        return fileStatusArrayToPathList(files);
      default:
        throw new IllegalArgumentException("Argument fileType " + fileType.name()
            + " is not a valid FileType enum.");
    }

  }

  /**
   * method to filter the directories whose name don't start with _ (underscore)
   * 
   * @param files
   *          is an array of FileStatus
   * @return a list of folders path(org hadoop def.)
   */
  private static List<Path> getOnlyFolders(FileStatus[] files) {
    List<Path> pathList = new ArrayList<Path>(files.length);
    for (FileStatus file : files) {
      String fileName = file.getPath().getName();
      // Directories starting with '_' are never returned, so they are never deleted as segment
      // copies.
      if (file.isDir() && !fileName.startsWith(UNDER_SCORE)) {
        pathList.add(file.getPath());
      }
    }
    return pathList;
  }

  /**
   * method to filter the .done files whose names start with two underscores
   * 
   * @param files
   *          is an array of FileStatus
   * @return list of .done files stored in the given folder(org hadoop def.)
   */
  private static List<Path> getOnlyDoneFiles(FileStatus[] files) {
    List<Path> pathList = new ArrayList<Path>(files.length);
    String prefix = UNDER_SCORE + UNDER_SCORE;

    for (FileStatus file : files) {
      String fileName = file.getPath().getName();
      // Both the "__" prefix and the ".done" suffix are required. A "__success" file without
      // ".done" is skipped here, but the watermark lookup still counts it.
      if (fileName.startsWith(prefix) && fileName.endsWith(DONE)) {
        pathList.add(file.getPath());
      }
    }
    return pathList;
  }

  /**
   * to get all files and directories under the given directory. If none found, we get empty length list
   * 
   * @param files
   *          is an array of FileStatus
   * @return list of all paths stored in the given folder(org hadoop def.)
   */
  private static List<Path> fileStatusArrayToPathList(FileStatus[] files) {
    List<Path> pathList = new ArrayList<Path>(files.length);

    for (FileStatus file : files) {
      pathList.add(file.getPath());
    }
    return pathList;
  }
}
