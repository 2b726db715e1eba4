/*
 * Stand-in for the host's segment tracker (com.zenrevio.ba.management.SegmentTracker), which no
 * registry serves and which is not rebuilt: the controller's metrics are named after it.
 */
package com.zenrevio.ba.management;

public class SegmentTracker {
}
