package org.lorleto.util.cache;

import java.util.Date;

import org.lorleto.util.clock.Clock;
import org.lorleto.util.clock.Timespan;

/**
 * A simple object that carries a time-stamp and allows to check whether the
 * carried object has expired or not.
 */
public class CachedObjectWithTTL {
    private final Object _cachedObject;
    private final Date _dateCached;
    private final Clock _clock;
    private final long _expiresAt; // milliseconds

    /**
     * Constructor for cached objects with TTL
     * @param cachedObject
     * @param ttl
     */
    public CachedObjectWithTTL(Object cachedObject, Timespan ttl, Clock clock) {
	_cachedObject = cachedObject;
	_clock = clock;
	// Taken from the given clock, so a controlled clock gives consistent stamps.
	_dateCached = clock.currentDate();
	if (ttl != null) {
	    // Expiry is fixed at construction; only the clock's current time moves against it.
	    _expiresAt = ttl.futureTimeMillis(_clock);
	} else {
	    // No clock value exceeds Long.MAX_VALUE, so isExpired stays false.
	    _expiresAt = Long.MAX_VALUE;	// cached object without TTL never expires
	}
    }

    /**
     * @return the stored object from the cache
     */
    public Object get() {
	return _cachedObject;
    }
    
    /**
     * @return the date at which the object was cached
     */
    public Date getDateCached() {
        return _dateCached;
    }
    
    
    /**
     * @return true if the stored cached object has expired
     */
    public boolean isExpired() {
	// Strictly greater, so the object is still valid at exactly _expiresAt.
	return _clock.currentTimeMillis() > _expiresAt;
    }
}
