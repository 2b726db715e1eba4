package telmedex.linkedin.hadoop;

import java.io.IOException;
import java.util.Arrays;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;
import org.apache.log4j.Logger;

/**
 * Expands each "#LATEST" in a path to the newest child of the directory before it, that is the
 * last name in sorted order (dated names such as 2014-03-19-16-00 sort oldest first). Names that
 * start with "_" or "." are skipped.
 */
public class LatestExpansionFunction {
  public static final String LATEST = "#LATEST";

  private static final PathFilter VISIBLE = new PathFilter() {
    @Override
    public boolean accept(Path path) {
      return !path.getName().startsWith("_") && !path.getName().startsWith(".");
    }
  };

  private final FileSystem fs;
  private final Logger logger;

  public LatestExpansionFunction(FileSystem fs, Logger logger) {
    this.fs = fs;
    this.logger = logger;
  }

  public String apply(String path) throws IOException {
    int at;
    while ((at = path.indexOf(LATEST)) >= 0) {
      String parent = path.substring(0, at);
      FileStatus[] children = fs.listStatus(new Path(parent.isEmpty() ? "." : parent), VISIBLE);
      if (children == null || children.length == 0) {
        throw new IOException("Nothing to expand " + LATEST + " to in " + parent);
      }
      Arrays.sort(children);
      String latest = children[children.length - 1].getPath().getName();
      logger.info("Expanded " + LATEST + " in " + path + " to " + latest);
      path = parent + latest + path.substring(at + LATEST.length());
    }
    return path;
  }
}
