/*
 * Runs commands on a wrapped Executor but allows only one to be pending or running at a time. A
 * single semaphore permit is taken before submitting and released when the command finishes, so
 * the next submission waits up to the timeout for the previous run to end.
 */
package org.lorleto.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.lorleto.util.clock.Timespan;

public class OneAtATimeExecutor implements Executor {

	private final Executor _executor;
	private final Timespan _timeout;
	private final Semaphore _semaphore = new Semaphore(1);

	/**
	 * Same as OneAtATimeExecutor(executor, Timespan.ZERO_MILLISECONDS)
	 *
	 * @param executor executor
	 */
	public OneAtATimeExecutor(Executor executor) {
		this(executor, Timespan.ZERO_MILLISECONDS);
	}

	/**
	 * @param executor the executor to wrap
	 * @param timeout  timeout to wait for the previous run to complete
	 */
	public OneAtATimeExecutor(Executor executor, Timespan timeout) {
		_executor = executor;
		_timeout = timeout;
	}

	public void execute(final Runnable command) {
		try {
			// Executor.execute cannot throw checked exceptions, so a timeout is rethrown
			// unchecked; with the default zero timeout, a submission fails at once while another
			// command runs.
			execute(command, _timeout);
		} catch (TimeoutException e) {
			throw new RuntimeException(e);
		}
	}

	public void execute(final Runnable command, Timespan timeout) throws TimeoutException {
		try {
			boolean acquired = _semaphore.tryAcquire(timeout.getDurationInMilliseconds(), TimeUnit.MILLISECONDS);
			if (!acquired) {
				throw new TimeoutException("previous command still running after " + timeout);
			}
			final AtomicBoolean started = new AtomicBoolean();
			try {
				_executor.execute(new Runnable() {
					public void run() {
						started.set(true);
						try {
							command.run();
						}
						finally {
							_semaphore.release();
						}
					}
				});
			}
			catch (Throwable e) {
				// The permit is released here only if the task never started, for example when the
				// executor rejected it. Once run() has begun, its finally block owns the release,
				// and releasing again here would create a second permit.
				if (!started.get()) {
					_semaphore.release();
				}
				throw new RuntimeException(e);
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

}
