/*
 * Stand-in for the host's ZooKeeper layout of segments (com.zenrevio.ba.management.SegmentZkUtils),
 * which no registry serves. Under the root "/ba", a cluster keeps one node per segment at
 * /ba/<cluster>/segmentInfo/<segmentId> and marks active segments at
 * /ba/<cluster>/activeSegments/<partition>/<segmentId>.
 */
package com.zenrevio.ba.management;

import java.util.List;

import org.I0Itec.zkclient.ZkClient;

public class SegmentZkUtils {
    private static final String ZK_ROOT = "/ba";

    public static String getZkRoot() {
        return ZK_ROOT;
    }

    public static String getSegmentInfoPath(String clusterName) {
        return ZK_ROOT + "/" + clusterName + "/segmentInfo";
    }

    public static String getSegmentInfoPath(String clusterName, String segmentId) {
        return getSegmentInfoPath(clusterName) + "/" + segmentId;
    }

    private static String getActiveSegmentPath(String clusterName, int partition, String segmentId) {
        return ZK_ROOT + "/" + clusterName + "/activeSegments/" + partition + "/" + segmentId;
    }

    /**
     * The lowest partition from startPartition on that lists the segment as active, or -1.
     */
    public static int getPartitionIdFromActiveSegments(ZkClient zkClient, String clusterName, int startPartition, String segmentId) {
        String activePath = ZK_ROOT + "/" + clusterName + "/activeSegments";
        if (!zkClient.exists(activePath)) {
            return -1;
        }
        int found = -1;
        List<String> partitions = zkClient.getChildren(activePath);
        for (String name : partitions) {
            int partition = Integer.parseInt(name);
            if (partition >= startPartition && (found < 0 || partition < found)
                && zkClient.exists(getActiveSegmentPath(clusterName, partition, segmentId))) {
                found = partition;
            }
        }
        return found;
    }

    /**
     * Removes the segment from the active ones of the given partition or, when it is not there,
     * of the first partition in 0..maxPartition that has it. Returns that partition, or -1.
     */
    public static int removeFromActiveSegments(ZkClient zkClient, String clusterName, int partition, int maxPartition, String segmentId) {
        for (int p = -1; p <= maxPartition; p++) {
            int candidate = p < 0 ? partition : p;
            if (candidate >= 0 && zkClient.exists(getActiveSegmentPath(clusterName, candidate, segmentId))) {
                zkClient.delete(getActiveSegmentPath(clusterName, candidate, segmentId));
                return candidate;
            }
        }
        return -1;
    }
}
