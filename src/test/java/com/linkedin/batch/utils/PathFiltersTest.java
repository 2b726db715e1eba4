/*
 * Builds a tree of dated day folders in a temporary folder, each holding one events file named
 * after its day, and searches it with a recursive finder on the local file system. One search uses
 * an ISO 8601 filter on the folder path and the other a composite of a regex date-range filter and
 * a name check. A second test checks that a built composite keeps the chain it had at build time
 * and that a date-range filter still works after Java serialization.
 */
package com.linkedin.batch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;
import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Finding the dated parts of a data set in a date range. */
public class PathFiltersTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void finderPicksDatesInRange() throws Exception
  {
    // Example: 2014/03/19 becomes the folder 2014/03/19 holding events-2014-03-19.avro.
    for (String day : new String[] {"2014/03/18", "2014/03/19", "2014/03/20", "2014/03/21", "2014/04/02"}) {
      new File(tmp.getRoot(), day).mkdirs();
      new File(tmp.getRoot(), day + "/events-" + day.replace('/', '-') + ".avro").createNewFile();
    }
    RecursivePathFinder finder = new RecursivePathFinder(FileSystem.getLocal(new Configuration()));
    Path root = new Path(tmp.getRoot().toURI());

    // both bounds exclusive, and a found folder is not searched further
    PathFilter days = new ISO8601PathFilter(ISO8601PathFilter.YEAR_MONTH_DAY,
        new DateTime(2014, 3, 18, 0, 0), new DateTime(2014, 3, 21, 0, 0));
    // With both bounds exclusive, the days 18 and 21 drop out and 04/02 is past the end, which
    // leaves 19 and 20. No files are listed because a matched folder is not searched further.
    assertEquals("[2014/03/19, 2014/03/20]", names(finder.findPath(root, days)));

    // [from, to) on the date in the name; every filter of the chain must accept
    PathFilter files = new CompositePathFilter.Builder()
        .push_back(new DateRangePathFilter("-(\\d{4}-\\d{2}-\\d{2})\\.", "yyyy-MM-dd",
            new DateTime(2014, 3, 20, 0, 0), new DateTime(2014, 4, 2, 0, 0)))
        .push_front(path -> path.getName().startsWith("events")).build();
    // The date taken from the file name must lie in [2014-03-20, 2014-04-02), so the files of the
    // 20th and 21st pass, the 18th and 19th are too early, and 04/02 hits the open end. Each file
    // must also pass the name check pushed to the front.
    assertEquals("[2014/03/20/events-2014-03-20.avro, 2014/03/21/events-2014-03-21.avro]",
        names(finder.findPath(root, files)));
  }

  private String names(List<Path> paths)
  {
    List<String> names = new ArrayList<String>();
    for (Path p : paths) {
      // The +1 removes the separator after the temp root, so a path becomes relative, such as
      // 2014/03/19.
      names.add(p.toUri().getPath().substring(tmp.getRoot().getPath().length() + 1));
    }
    // Sorting with a null comparator uses natural order, so the result does not depend on the
    // finder's order.
    names.sort(null);
    return names.toString();
  }

  @Test
  public void builtFiltersKeepTheirChainAndSurviveSerialization() throws Exception
  {
    CompositePathFilter.Builder builder = new CompositePathFilter.Builder();
    PathFilter all = builder.build();
    builder.push_back(path -> false);
    // The filter was built before push_back. It still accepts everything, so changes made to the
    // builder later do not reach filters it has already built.
    assertTrue(all.accept(new Path("/data/a")));

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(new DateRangePathFilter("-(\\d{4}-\\d{2}-\\d{2})\\.", "yyyy-MM-dd",
          new DateTime(2014, 3, 20, 0, 0), new DateTime(2014, 4, 2, 0, 0)));
    }
    PathFilter copy = (PathFilter) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    // The copy still parses the date from the name: 2014-03-21 falls inside the range.
    assertTrue(copy.accept(new Path("/data/events-2014-03-21.avro")));
  }
}
