package org.lorleto.util.thread;

/**
 * Anything that execute throws is kept instead of propagated. Read it with getThrowable after run.
 */
public abstract class Executable implements Runnable {
	private Throwable _th = null;
	public final void run() {
		try {
			execute();
		} catch (Throwable th) {
			_th = th;
		}
	}

	/** Returns the throwable if it was thrown when executed */
	public final Throwable getThrowable() {
		return _th;
	}

	public abstract void execute() throws Exception;
}
