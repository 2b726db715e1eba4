/*
 * Runs scheduled and immediate tasks on a fixed pool of daemon threads, so the worker threads
 * never keep the JVM alive by themselves. The pool size comes either directly from an int or from
 * a Config whose default is derived from the processor count. Both waitForShutdown variants
 * require shutdown() to have been called first, then block in awaitTermination until the workers
 * finish.
 */
package org.lorleto.util.threading;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.lorleto.util.Shutdownable;
import org.lorleto.util.TimeOutException;

public class DaemonizedThreadPool extends ScheduledThreadPoolExecutor implements Shutdownable {

	private static class DaemonThreadFactory implements ThreadFactory {
		
		/**
		 * Shared by every pool because the factory is static, so thread names keep counting up
		 * across pools: "Daemon 1", "Daemon 2" and so on.
		 */
		AtomicInteger _count = new AtomicInteger(0);

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "Daemon " + _count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
		
	}
	
	/**
	 * One factory instance serves all pools created by this class.
	 */
	private static ThreadFactory _threadFactory = new DaemonThreadFactory();
	
	public DaemonizedThreadPool(Config config) {
		this(config.getNumOfThreads());
	}
	
	public DaemonizedThreadPool(int numOfThreads) {
		super(numOfThreads, _threadFactory);
	}
	
	public static class Config {

		/**
		 * Defaults to twice the processor count, for example 8 threads on a 4-core machine.
		 */
		private int _numOfThreads = 2 * Runtime.getRuntime().availableProcessors();
		
		public int getNumOfThreads() { return _numOfThreads; }
		public void setNumOfThreads(int numOfThreads) { _numOfThreads = numOfThreads;  }
		
	}

	@Override
	public void waitForShutdown() throws InterruptedException,
			IllegalStateException {
		if (!isShutdown()) throw new IllegalStateException("Call shutdown first!");
		// Long.MAX_VALUE milliseconds makes this wait effectively unbounded, so the boolean result
		// is not checked.
		awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
	}

	@Override
	public void waitForShutdown(long timeout) throws InterruptedException,
			IllegalStateException, TimeOutException {
		if (!isShutdown()) throw new IllegalStateException("Call shutdown first!");
		// The timeout is in milliseconds, and a false result means workers were still running when
		// it expired.
		if (!awaitTermination(timeout, TimeUnit.MILLISECONDS))
			throw new TimeOutException("pool not shut down within " + timeout + "ms");
	}
}
