/*
 * Receives each batch that TimedQueue flushes, as an iterator over its jobs.
 */
package org.lorleto.util;

import java.util.Iterator;

public interface TimedQueueJobProcessor {

    public void processJobs( Iterator jobs );

}
