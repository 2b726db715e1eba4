/*
 * Runs the project's Pig UDFs both from a Pig script in local mode and as direct exec calls, with
 * the JVM and Joda default zones set to UTC for the whole class so that date results don't depend
 * on the machine. The main test writes an id file in the JSON sequence file format and loads a
 * tab-separated members file. It filters that file with ExistsIn and checks each UDF's value per
 * row. A further test checks that one UDF called on two bags gives each result by that bag's own
 * schema.
 */
package telmedex.linkedin.pig;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.TaskAttemptID;
import org.apache.hadoop.mapreduce.TaskType;
import org.apache.hadoop.mapreduce.task.TaskAttemptContextImpl;
import org.apache.pig.ExecType;
import org.apache.pig.PigServer;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.joda.time.DateTimeZone;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linkedin.pinot.hadoop.udfs.DaysSinceEpoch;
import com.linkedin.pinot.hadoop.udfs.MonthsSinceEpoch;
import com.linkedin.pinot.hadoop.udfs.YearsSinceEpoch;

import telmedex.linkedin.hadoop.json.JsonSequenceFileOutputFormat;
import telmedex.linkedin.hadoop.json.JsonUtils;

/** The UDFs as a Pig script calls them, in Pig's local mode. */
public class PigUdfsTest
{
  /**
   * These hold the default zones found before fixZone, and restoreZone puts them back.
   */
  private static TimeZone zone;
  private static DateTimeZone jodaZone;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void fixZone()
  {
    zone = TimeZone.getDefault();
    jodaZone = DateTimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    DateTimeZone.setDefault(DateTimeZone.UTC);
  }

  @AfterClass
  public static void restoreZone()
  {
    TimeZone.setDefault(zone);
    DateTimeZone.setDefault(jodaZone);
  }

  @Test
  public void udfsRunInPigLocalMode() throws Exception
  {
    File input = tmp.newFile("members.txt");
    FileUtils.writeStringToFile(input, "1\t201203\t1330991999999\t{(a,1),(b,2)}\n"
        + "2\t201112\t0\t{(c,3)}\n7\t201205\t0\t{}\n", StandardCharsets.UTF_8);
    File ids = new File(tmp.getRoot(), "ids");
    // Only ids 1 and 7 are written, so the filter drops member 2 and two rows are expected.
    writeIds(ids, 1, 7);

    PigServer pig = new PigServer(ExecType.LOCAL);
    pig.registerQuery("DEFINE InIds telmedex.linkedin.pig.dfs.ExistsIn('" + ids + "', 'id');");
    pig.registerQuery("A = LOAD '" + input + "' AS (id:long, d:int, t:long, b:bag{(k:chararray, v:int)});");
    pig.registerQuery("B = FILTER A BY InIds(id);");
    pig.registerQuery("C = FOREACH B GENERATE id, telmedex.linkedin.pig.date.LIDateToUnix(d),"
        + " telmedex.linkedin.pig.date.LIDateToExpandedDateRange(d, 201205),"
        + " telmedex.linkedin.hadoop.pig.bags.FindTupleWithDefaults(b, 'k', 'b', 'c') AS found,"
        + " com.linkedin.pinot.hadoop.udfs.DaysSinceEpoch(t),"
        + " telmedex.linkedin.pig.lix.LiXTests('t', 'dsl', 3, 'control', (int) id);");
    // found.v takes v from the tuple FindTupleWithDefaults returned: for row 1, key b gives 2, and
    // row 7's empty bag gives null, printed as an empty field.
    pig.registerQuery("D = FOREACH C GENERATE $0, $1, $2, found.v, $4, $5;");
    // the location is one tuple of nine fields (looking one up needs a GeoIPCity.dat)
    pig.registerQuery("E = FOREACH A GENERATE telmedex.linkedin.pig.iplocation.IPRegionLookup((chararray) id);");
    // E is only described, never iterated, so its declared schema can be checked without a lookup.
    assertEquals(9, pig.dumpSchema("E").getField(0).schema.size());
    assertEquals(DataType.INTEGER, pig.dumpSchema("E").getField(0).schema.getField("dma_code").type);
    List<String> rows = new ArrayList<String>();
    for (Iterator<Tuple> it = pig.openIterator("D"); it.hasNext();) {
      rows.add(it.next().toString());
    }
    pig.shutdown();

    assertEquals(2, rows.size());
    // The time 1330991999999 is 1 ms short of 15405 × 86400000, so DaysSinceEpoch gives 15404. The
    // range values equal year × 12 + month, for example 2012 × 12 + 3 = 24147, counting up to
    // 201205, or 24149.
    assertEquals("(1,1330560000000,{(24147),(24148),(24149)},2,15404,control)", rows.get(0));
    // The t value 0 gives day 0. The expected control is the default treatment given as LiXTests'
    // fourth argument.
    assertEquals("(7,1335830400000,{(24149)},,0,control)", rows.get(1));
  }

  @Test
  public void epochCountsStartAtMidnight() throws Exception
  {
    // The time 1325376000000 is exactly 15340 × 86400000, so the instant is the first of its day,
    // 504 = 42 × 12 whole months and 42 whole years.
    Tuple newYear = TupleFactory.getInstance().newTuple((Object) 1325376000000L); // 2012-01-01T00:00Z
    assertEquals(Long.valueOf(15340), new DaysSinceEpoch().exec(newYear));
    assertEquals(Long.valueOf(504), new MonthsSinceEpoch().exec(newYear));
    assertEquals(Long.valueOf(42), new YearsSinceEpoch().exec(newYear));
  }

  /** A sequence file of {"id": n} records, as a job set up by JsonUtils writes it. */
  private static void writeIds(File dir, long... ids) throws Exception
  {
    Job job = Job.getInstance();
    JsonUtils.setupJob(job, "\"int64\"", "{\"id\":\"int64\"}");
    job.getConfiguration().set("mapreduce.output.fileoutputformat.outputdir", dir.toString());
    // With committer algorithm 2, commitTask moves the task's files straight into the output
    // folder, so no job commit is needed before ExistsIn reads them.
    job.getConfiguration().setInt("mapreduce.fileoutputcommitter.algorithm.version", 2);
    TaskAttemptContext task = new TaskAttemptContextImpl(job.getConfiguration(),
        new TaskAttemptID("ids", 1, TaskType.REDUCE, 0, 0));
    JsonSequenceFileOutputFormat format = new JsonSequenceFileOutputFormat();
    RecordWriter<BytesWritable, BytesWritable> writer = format.getRecordWriter(task);
    for (long id : ids) {
      // The key is the id as decimal text and the value is the JSON object with that id, both as
      // UTF-8 bytes.
      writer.write(new BytesWritable(Long.toString(id).getBytes(StandardCharsets.UTF_8)),
          new BytesWritable(("{\"id\":" + id + "}").getBytes(StandardCharsets.UTF_8)));
    }
    // The writer is closed before commitTask, so the file is complete before it is committed.
    writer.close(task);
    format.getOutputCommitter(task).commitTask(task);
  }

  @Test
  public void twoCallsOnBagsOfDifferentSchemas() throws Exception
  {
    File input = tmp.newFile("bags.txt");
    FileUtils.writeStringToFile(input, "{(a,1),(b,2)}\t{(3,x),(4,y)}\n", StandardCharsets.UTF_8);
    PigServer pig = new PigServer(ExecType.LOCAL);
    // The field k is first in b1 but second in b2, so each call must locate k by its own bag's
    // schema.
    pig.registerQuery("A = LOAD '" + input + "' AS (b1:bag{(k:chararray, v:int)}, b2:bag{(n:int, k:chararray)});");
    pig.registerQuery("B = FOREACH A GENERATE telmedex.linkedin.hadoop.pig.bags.FindTupleWithDefaults(b1, 'k', 'b', 'z'),"
        + " telmedex.linkedin.hadoop.pig.bags.FindTupleWithDefaults(b2, 'k', 'y', 'z');");
    String row = pig.openIterator("B").next().toString();
    pig.shutdown();
    // Key b matches (b,2) in b1 and key y matches (4,y) in b2, so the default z is not used.
    assertEquals("((b,2),(4,y))", row);
  }
}
