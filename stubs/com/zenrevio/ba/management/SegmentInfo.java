/*
 * Stand-in for the host's segment description (com.zenrevio.ba.management.SegmentInfo), which no
 * registry serves. A segment's ZooKeeper node holds JSON text such as
 * {"pathUrls":["file:/data/seg1.tar"], "config":{"segment.endTime":"16000", "segment.time.Type":"DAYS",
 * "segment.cluster.name":"ads"}}; the node's name is the segment id.
 */
package com.zenrevio.ba.management;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.I0Itec.zkclient.ZkClient;
import org.json.JSONObject;

public class SegmentInfo {
    private final String segmentId;
    private final Map<String, Object> config;
    private final List<String> pathUrls = new ArrayList<String>();

    private SegmentInfo(String segmentId, JSONObject json) {
        this.segmentId = segmentId;
        this.config = json.has("config") ? json.getJSONObject("config").toMap() : null;
        if (json.has("pathUrls")) {
            for (Object url : json.getJSONArray("pathUrls")) {
                pathUrls.add(url.toString());
            }
        }
    }

    /** Reads the node's data, given as bytes or as a string by the client's serializer. */
    public static SegmentInfo retrieveFromZookeeper(ZkClient zkClient, String clusterName, String segmentId) {
        Object data = zkClient.readData(SegmentZkUtils.getSegmentInfoPath(clusterName, segmentId), true);
        String text = data instanceof byte[] ? new String((byte[]) data, StandardCharsets.UTF_8) : (data == null ? "{}" : data.toString());
        return new SegmentInfo(segmentId, new JSONObject(text));
    }

    public String getSegmentId() {
        return segmentId;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public List<String> getPathUrls() {
        return pathUrls;
    }

    public String toJson() {
        return new JSONObject().put("segmentId", segmentId).put("pathUrls", pathUrls).put("config", config).toString();
    }
}
