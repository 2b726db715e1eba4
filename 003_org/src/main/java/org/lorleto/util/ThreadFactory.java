/*
 * Makes threads named "prefix-N", numbered from 1 per factory, with a fixed daemon flag.
 */
package org.lorleto.util;

import java.util.concurrent.atomic.AtomicInteger;

public class ThreadFactory implements java.util.concurrent.ThreadFactory {
	private final String _namePrefix;
	private final boolean _daemon;
	private final AtomicInteger _threadId = new AtomicInteger(0); // start at 0 as we'll pre-increment

	public ThreadFactory( boolean daemon, String namePrefix ) {
		_daemon = daemon;
		_namePrefix = namePrefix;
	}

	public Thread newThread( Runnable r ) {
		// incrementAndGet gives 1 for the first thread, e.g. "worker-1". The atomic counter keeps
		// numbers unique across concurrent callers.
		String threadName = String.format( "%s-%s", _namePrefix, _threadId.incrementAndGet() );
		Thread t = new Thread( r, threadName );
		t.setDaemon( _daemon );
		return t;
	}

}
