/*
 * Runs VerifyAllKafkaSchema in a separate JVM, giving it a folder of registry schema files and
 * event classes that are generated from Avro schemas and compiled while the test runs. It checks
 * both the printed verdict and the exit status. Another case runs the command with no arguments.
 * The last case points LatestSegmentRefreshWatermarkUtil at a local HTTP server that serves
 * cluster info.
 */
package com.linkedin.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.linkedin.pinot.hadoop.utils.LatestSegmentRefreshWatermarkUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.apache.avro.Schema;
import org.apache.avro.compiler.specific.SpecificCompilerHelper;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The commands against a registry and a cluster served on this machine. */
public class VerifyAllKafkaSchemaTest
{
  /**
   * The %s slot takes extra fields, each with its own leading comma. An empty string gives a
   * record holding only page.
   */
  private static final String PAGE_VIEW = "{\"type\":\"record\",\"name\":\"PageView\",\"namespace\":\"events\","
      + "\"fields\":[{\"name\":\"page\",\"type\":\"string\"}%s]}";

  // under Maven, java.class.path may hold only Surefire's booter jar
  private static final String CLASS_PATH = System.getProperty("surefire.test.class.path",
      System.getProperty("java.class.path"));

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void schemasAreCheckedAgainstTheRegistry() throws Exception
  {
    // the event classes, generated from the new schema and compiled
    File generated = tmp.newFolder("generated");
    // The new schema adds an optional referrer field with a null default. The compiler writes one
    // source file, under a folder for its namespace.
    List<File> sources = SpecificCompilerHelper.compile(Arrays.asList(new Schema.Parser().parse(
        String.format(PAGE_VIEW, ",{\"name\":\"referrer\",\"type\":[\"null\",\"string\"],\"default\":null}"))), generated);
    assertEquals(Arrays.asList(new File(generated, "events/PageView.java")), sources);
    // javac returns 0 on success. The class files go into generated, next to the sources, and the
    // class path provides the Avro classes that the generated code uses.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp",
        CLASS_PATH, "-d", generated.toString(), sources.get(0).toString()));

    File registry = tmp.newFolder("registry");
    // The registry holds the older schema, without referrer. The generated class only adds a field
    // with a default, so the run passes with exit status 0.
    FileUtils.writeStringToFile(new File(registry, "PageView"), String.format(PAGE_VIEW, ""), StandardCharsets.UTF_8);
    assertEquals(0, verify(registry, new File(generated, "events"), "PageView", "PASSED"));

    FileUtils.writeStringToFile(new File(registry, "PageView"),
        String.format(PAGE_VIEW, ",{\"name\":\"count\",\"type\":\"int\"}"), StandardCharsets.UTF_8);
    // The registry now needs an int field count with no default, which the generated class lacks.
    // The verdict is FAILED and the exit status is 255.
    assertEquals(255, verify(registry, new File(generated, "events"), "PageView", "FAILED"));

    // a name the registry lacks is skipped, and the files after it are still checked
    String click = "{\"type\":\"record\",\"name\":\"Click\",\"namespace\":\"events\",\"fields\":[]}";
    // Compiles a Click class into the same events folder, so the folder now holds classes for two
    // records.
    sources = SpecificCompilerHelper.compile(Arrays.asList(new Schema.Parser().parse(click)), generated);
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp",
        CLASS_PATH, "-d", generated.toString(), sources.get(0).toString()));
    // The first listed file is taken as the one the registry will lack, with its name cut at the
    // first dot. The registry is then rebuilt with only the other schema, and that schema must
    // still be compared and pass.
    String first = new File(generated, "events").listFiles()[0].getName().replaceAll("\\..*", "");
    String last = first.equals("Click") ? "PageView" : "Click";
    FileUtils.deleteDirectory(registry);
    FileUtils.writeStringToFile(new File(registry, last), last.equals("Click") ? click : String.format(PAGE_VIEW, ""),
        StandardCharsets.UTF_8);
    assertEquals(0, verify(registry, new File(generated, "events"), last, "PASSED"));
  }

  @Test
  public void wrongArgumentCountPrintsUsageAndFails() throws Exception
  {
    Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").toString(), "-cp",
        CLASS_PATH, VerifyAllKafkaSchema.class.getName()).redirectErrorStream(true).start();
    String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
    // With no arguments the command prints its usage message and exits with status 255.
    assertTrue(output, output.startsWith("Needs three arguments"));
    assertEquals(255, process.waitFor());
  }

  @Test
  public void watermarkComesFromTheClusterInfo() throws Exception
  {
    // Port 0 lets the system choose a free port, which is read back for the URL.
    HttpServer cluster = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    cluster.createContext("/info", exchange -> {
      // maxTime 400000 in hoursSinceEpoch is 16666 days and 16 hours after the epoch, which is
      // 2015-08-19 16:00 UTC, the expected watermark.
      byte[] body = ("{\"clusterName\":\"c\",\"collectionName\":\"t\",\"minTime\":390000,\"maxTime\":400000,"
          + "\"timeColumnType\":\"hoursSinceEpoch\"}").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    cluster.start();
    try {
      assertEquals(new DateTime(2015, 8, 19, 16, 0, DateTimeZone.UTC), LatestSegmentRefreshWatermarkUtil
          .getLatestWatermark("http://127.0.0.1:" + cluster.getAddress().getPort() + "/info"));
    }
    finally {
      cluster.stop(0);
    }
  }

  /** Runs the command as its users do, with the generated classes on its class path. */
  private int verify(File registry, File dir, String name, String verdict) throws Exception
  {
    // The folder above events goes first on the class path, so the generated classes in package
    // events are found. The three arguments are the registry URI, the class folder and "events".
    List<String> command = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").toString(), "-cp",
        dir.getParentFile() + File.pathSeparator + CLASS_PATH,
        VerifyAllKafkaSchema.class.getName(), registry.toURI().toString(), dir.toString(), "events"));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // The whole merged output is read before waitFor, so the child cannot stall on a full pipe.
    String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
    assertTrue(output, output.contains("Comparing " + name + " to registry. " + verdict));
    return process.waitFor();
  }
}
