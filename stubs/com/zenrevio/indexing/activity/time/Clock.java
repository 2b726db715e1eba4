/*
 * Stand-in for the host's clock (com.zenrevio.indexing.activity.time.Clock), which no registry
 * serves: the system time in milliseconds.
 */
package com.zenrevio.indexing.activity.time;

public class Clock {
    public static long getTime() {
        return System.currentTimeMillis();
    }
}
