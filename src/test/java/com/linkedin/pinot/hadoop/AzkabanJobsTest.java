/*
 * Builds Azkaban-style jobs from Props and runs them on the local file system. PinotHDFSRetention
 * runs over hourly folders and .done marker files, EtlVerifyJob over a JSON spec under
 * "verify.spec", and GenerateAggregateData over a Pig script and a stub cluster-info server. The
 * checks look at the files each job leaves behind and at the failure message.
 */
package com.linkedin.pinot.hadoop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import azkaban.common.utils.Props;

import com.linkedin.pinot.hadoop.creators.GenerateAggregateData;
import com.linkedin.pinot.hadoop.retention.PinotHDFSRetention;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import telmedex.linkedin.hadoop.jobs.EtlVerifyJob;

/** The Azkaban-style jobs, built from their Props and run on the local file system. */
public class AzkabanJobsTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void retentionKeepsNewestCopiesAndMarkers() throws Exception
  {
    File base = tmp.getRoot();
    // Creates seven hourly folders, 2014031910 through 2014031916. The markers record a success at
    // hour 12, a failure at 14 and a success at 16.
    for (int hour = 10; hour <= 16; hour++) {
      new File(base, "20140319" + hour).mkdir();
    }
    new File(base, "_logs").mkdir();
    for (String marker : new String[] {"__success_c_t_2014031912_2014031912.done",
        "__failure_c_t_2014031914_2014031914.done", "__success_c_t_2014031916_2014031916.done"}) {
      new File(base, marker).createNewFile();
    }

    // Retention with tar.retention.in.days set to 3 keeps the three newest hourly folders, 14 to
    // 16, and leaves _logs. Only the newest success marker remains; the older success marker and
    // the failure marker are removed.
    new PinotHDFSRetention("retention", new Props().put("path.to.base.dir", base.toString())
        .put("tar.retention.in.days", "3")).run();

    // Names that start with a dot are left out of the comparison.
    String[] left = base.list((dir, name) -> !name.startsWith("."));
    Arrays.sort(left);
    assertArrayEquals(new String[] {"2014031914", "2014031915", "2014031916",
        "__success_c_t_2014031916_2014031916.done", "_logs"}, left);
  }

  @Test
  public void etlVerifyChecksTheLatestFolder() throws Exception
  {
    File data = tmp.newFolder("data");
    // The names use yyyy-MM-dd-HH-mm, so sorted order matches age: one folder is 30 days old and
    // one 2 days old. _temporary is skipped by #LATEST expansion because it starts with "_".
    new File(data, new DateTime().minusDays(30).toString("yyyy-MM-dd-HH-mm")).mkdir();
    new File(data, new DateTime().minusDays(2).toString("yyyy-MM-dd-HH-mm")).mkdir();
    new File(data, "_temporary").mkdir();

    // #LATEST expands to the 2-day-old folder, which is within 3 days, so the run passes.
    new EtlVerifyJob("verify", spec("[{\"source\":\"" + data + "/#LATEST\",\"tolerance.in.days\":3}]")).run();
    // With a 1-day tolerance this source does not pass, but ignore.failures lets the run complete.
    new EtlVerifyJob("verify", spec("[{\"source\":\"" + data + "\",\"tolerance.in.days\":1,\"ignore.failures\":true}]")).run();
    for (String failing : new String[] {"[{\"source\":\"" + data + "\",\"tolerance.in.days\":1}]",
        "[{\"source\":\"" + tmp.newFolder("empty") + "\",\"tolerance.in.days\":1,\"ignore.failures\":true}]"}) {
      try {
        new EtlVerifyJob("verify", spec(failing)).run();
        fail(failing);
      }
      catch (Exception expected) {
        // Both failing runs end with the same message.
        assertEquals("One or more paths failed verification", expected.getMessage());
      }
    }
  }

  @Test
  public void aggregateDataRunsItsPigScript() throws Exception
  {
    File input = tmp.newFile("hours.txt");
    // Hourly counts: 15 gives 3, 17 gives 4, 20 gives 5. The script's inclusive range, 2014031916
    // to 2014031920, keeps 17 and 20, for a sum of 9.
    FileUtils.writeStringToFile(input, "2014031915\t3\n2014031917\t4\n2014031920\t5\n", StandardCharsets.UTF_8);
    File script = tmp.newFile("agg.pig");
    FileUtils.writeStringToFile(script, "A = LOAD '" + input + "' AS (h:long, n:int);\n"
        + "B = FILTER A BY h >= $startDateHour AND h <= $endDateHour;\n"
        + "C = FOREACH (GROUP B ALL) GENERATE SUM(B.n);\nSTORE C INTO '$outputDir';\n", StandardCharsets.UTF_8);
    File markers = new File(tmp.getRoot(), "markers");
    File output = new File(tmp.getRoot(), "aggregates");
    HttpServer cluster = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    cluster.createContext("/info", exchange -> {
      // The stub cluster info has an empty clusterName.
      byte[] body = "{\"clusterName\":\"\"}".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    cluster.start();
    DateTimeZone zone = DateTimeZone.getDefault();
    // The default zone is restored in finally, so other tests see the original zone.
    DateTimeZone.setDefault(DateTimeZone.UTC); // the job reads the hours in the default zone
    try {
      new GenerateAggregateData("aggregate", new Props().put("path.to.pigscript", script.toString())
          .put("path.to.pigoutput", output.toString()).put("path.to.output", markers.toString())
          .put("start.date.hour", "2014031916").put("end.date.hour", "2014031920")
          .put("cluster.name", "c").put("collection.name", "t")
          .put("cluster.info.url", "http://127.0.0.1:" + cluster.getAddress().getPort() + "/info")).run();
    }
    finally {
      DateTimeZone.setDefault(zone);
      cluster.stop(0);
    }

    assertEquals("9\n", FileUtils.readFileToString(new File(output, "part-r-00000"), StandardCharsets.UTF_8));
    // The job leaves a running marker and a success marker, each named with the cluster, the
    // collection and the start and end hours.
    String[] done = markers.list((dir, name) -> name.startsWith("__"));
    Arrays.sort(done);
    assertArrayEquals(new String[] {"__running_c_t_2014031916_2014031920.done",
        "__success_c_t_2014031916_2014031920.done"}, done);
  }

  private static Props spec(String json)
  {
    // Wraps the JSON array as the job's verify.spec property.
    return new Props().put("verify.spec", json);
  }

  @Test
  public void retentionWithoutMarkersSucceeds() throws Exception
  {
    File base = tmp.getRoot();
    // Creates four hourly folders with no markers. Retention still keeps only the newest three,
    // removing 2014031910 and failing on nothing.
    for (int hour = 10; hour <= 13; hour++) {
      new File(base, "20140319" + hour).mkdir();
    }
    new PinotHDFSRetention("retention", new Props().put("path.to.base.dir", base.toString())
        .put("tar.retention.in.days", "3")).run();
    String[] left = base.list((dir, name) -> !name.startsWith("."));
    Arrays.sort(left);
    assertArrayEquals(new String[] {"2014031911", "2014031912", "2014031913"}, left);
  }
}
