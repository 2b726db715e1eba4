/*
 * Runs DeletionController as master against an in-process ZooKeeper server on 127.0.0.1. Segment
 * metadata is written under /ba/ads/segmentInfo, and active markers under
 * /ba/ads/activeSegments/1. With 7-day retention for the ads cluster, one execute must remove the
 * segment that ended 8 days ago, its marker and its file. The segment that ended 6 days ago must
 * stay.
 */
package com.zenrevio.ba.management.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrevio.plugin.SenseiPluginRegistry;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.serialize.BytesPushThroughSerializer;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The controller as master on a ZooKeeper started on 127.0.0.1. */
public class DeletionControllerTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void expiredSegmentIsDeleted() throws Exception
  {
    File data = tmp.newFolder("zk");
    // The same folder serves as snapshot and log directory; the tick is 2000 ms.
    ZooKeeperServer server = new ZooKeeperServer(data, data, 2000);
    // Port 0 picks a free port, which is read back with getLocalPort. At most 10 connections are
    // allowed.
    ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10);
    factory.startup(server);
    // The pass-through serializer stores the bytes from writeData unchanged.
    ZkClient zk = new ZkClient("127.0.0.1:" + factory.getLocalPort(), 30000, 30000, new BytesPushThroughSerializer());
    try {
      File expired = tmp.newFile("old.tar");
      // Whole days since the epoch, the unit written as segment.endTime.
      long today = System.currentTimeMillis() / 86400000L;
      // 8 days ago is past the 7-day retention; 6 days ago (772) is not.
      segment(zk, "old", today - 8, expired.toURI().toString());
      segment(zk, "recent", today - 6, tmp.newFile("recent.tar").toURI().toString());
      // true also creates the missing parent nodes.
      zk.createPersistent("/ba/ads/activeSegments/1/old", true);
      zk.createPersistent("/ba/ads/activeSegments/1/recent", true);

      Map<String, String> config = new HashMap<String, String>();
      config.put("retention.ads", "7");
      config.put("timeUnit.ads", "DAYS");
      config.put("maxPartition.ads", "3");
      // The unparseable retention belongs to another cluster; the assertions below still expect
      // the ads deletion to happen.
      config.put("retention.bad", "soon");
      DeletionController controller = new DeletionController();
      controller.becomeMaster(zk, config, new SenseiPluginRegistry());
      controller.execute();
      controller.stop();

      assertEquals(Arrays.asList("recent"), zk.getChildren("/ba/ads/segmentInfo"));
      assertEquals(Arrays.asList("recent"), zk.getChildren("/ba/ads/activeSegments/1"));
      // The expired segment's file is deleted along with its nodes.
      assertFalse(expired.exists());
      assertTrue(new File(tmp.getRoot(), "recent.tar").exists());
    }
    finally {
      // Closed in reverse order of creation: the client, then the listener, then the server.
      zk.close();
      factory.shutdown();
      server.shutdown();
    }
  }

  /**
   * Writes the JSON metadata for a segment whose end time is a day count with time type DAYS.
   */
  private static void segment(ZkClient zk, String id, long endDay, String file)
  {
    zk.createPersistent("/ba/ads/segmentInfo/" + id, true);
    zk.writeData("/ba/ads/segmentInfo/" + id, ("{\"pathUrls\":[\"" + file + "\"],\"config\":{\"segment.endTime\":\""
        + endDay + "\",\"segment.time.Type\":\"DAYS\",\"segment.cluster.name\":\"ads\"}}").getBytes(StandardCharsets.UTF_8));
  }
}
