/*
 * Stand-in for the host's segment time type (com.zenrevio.ba.gazelle.SegmentTimeType), which no
 * registry serves: the unit a segment's time values count in since the epoch.
 */
package com.zenrevio.ba.gazelle;

import java.util.concurrent.TimeUnit;

public enum SegmentTimeType {
    MILLISECONDS(TimeUnit.MILLISECONDS), SECONDS(TimeUnit.SECONDS), MINUTES(TimeUnit.MINUTES),
    HOURS(TimeUnit.HOURS), DAYS(TimeUnit.DAYS);

    private final TimeUnit unit;

    SegmentTimeType(TimeUnit unit) {
        this.unit = unit;
    }

    public long toMillis(long time) {
        return unit.toMillis(time);
    }
}
