package com.linkedin.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.lorleto.log.Log;
import org.lorleto.util.clock.Timespan;

/**
 * BackoffLatch provides backoff-enabled pause control. Use this latch
 * when a condition exists where normal retry rates must be slowed after
 * a specific error threshold is reached. BackoffLatch allows for
 * pause and unpause, honoring the existing backoff status (that is -
 * if backoffs exist, a pause may not unpause until the backoff period elapses).
 * The backoff rate increases upon each successive error until the limit
 * is reached.
 *
 * The latch provides Runnable facade objects to provide easy integration
 * into existing processing loops. The Runnables manage the normal backoff loop workflow
 * by handling the pause and resume logic surrounding calls to the Callbacks.
 *
 * Note:
 * Callables used for work can successfully execute without backoff - in order
 * to clear the pause state in this latch, they must invoke clearErrorState on
 * this latch.  Note that clearing error state while paused will *not* wake
 * paused threads.
 */
public class BackoffLatch {
    public static final String MODULE = BackoffLatch.class.getName();
    private static final Log log = Log.getLog(MODULE);

    /**
     * Each backoff after the first doubles the previous one, capped at _maxBackoffDuration. For
     * example, with a 100 ms initial and a 1000 ms max, the waits are 100, 200, 400, 800, 1000,
     * 1000 ms.
     */
    private static final int INCREMENT_FACTOR = 2;

    private final Timespan _initialBackoffDuration;
    private final Timespan _maxBackoffDuration;

    /**
     * Consecutive errors tolerated before any backoff starts. A value of -1 disables backoff, so
     * errors are only counted.
     */
    private final int _maxIgnoredErrors;
    private boolean _isPaused = false;
    private boolean _errorDetected = false;

    private long _currentBackoffMs;
    private long _backoffEndTime;
    private int _ignoredErrorCount;
    /**
     * Monitor guarding all mutable state above; every wait and notifyAll in this class uses it.
     */
    private final Object _latchAccess = new Object();

    public BackoffLatch(Timespan initialBackoff, Timespan maxBackoff, int ignoreErrorCount) {
        _initialBackoffDuration = initialBackoff;
        _maxBackoffDuration = maxBackoff;
        _maxIgnoredErrors = ignoreErrorCount;
        initializeBackoff();

        if (log.isDebugEnabled()) {
            logDebugInfo("BACKOFFDUR");
        }
    }

    private void logDebugInfo(String key) {
        logDebugInfo(key, 0L);
    }

    private void logDebugInfo(String key, long logTime) {
        log.debug(Thread.currentThread().getName() + ":" + key + ":" +
                _currentBackoffMs + ":" + _backoffEndTime + ":" +
                logTime);
    }

    private void initializeBackoff() {
        _currentBackoffMs = _initialBackoffDuration.getDuration(Timespan.TimeUnit.MILLISECOND);
        _backoffEndTime = 0L;
        _ignoredErrorCount = 0;
    }

    /**
     * Records one error. Once more than _maxIgnoredErrors errors have occurred since the last
     * clear, the caller blocks for the current backoff and then until unpaused. For example, with
     * ignoreErrorCount 2, the third error is the first to block.
     */
    public void awaitErrorRecovery() throws InterruptedException {
        synchronized (_latchAccess) {
            _ignoredErrorCount++;
            _errorDetected = true;
            if (_ignoredErrorCount > _maxIgnoredErrors && _maxIgnoredErrors != -1) {
                calculateNewBackoffEndTime();

                long currentTime = System.currentTimeMillis();
                // A loop, because wait can return early: on a spurious wakeup, or on a notifyAll
                // from clearErrorState. That call resets _backoffEndTime to 0, which ends the wait
                // at once.
                while (_backoffEndTime > currentTime) {
                    if (log.isDebugEnabled()) {
                        logDebugInfo("SLEEPTIME", currentTime);
                    }
                    // The remaining time is always positive here, so this never becomes an
                    // unbounded wait(0). Waiting releases _latchAccess so other threads can clear
                    // the error state meanwhile.
                    _latchAccess.wait(_backoffEndTime - currentTime);
                    currentTime = System.currentTimeMillis();
                }

                if (log.isDebugEnabled()) {
                    logDebugInfo("WAKEUPTIME", currentTime);
                }

                // The monitor is reentrant, so this nested wait is allowed. It releases the lock
                // the same way.
                awaitUnpause();

                // nobody has unpaused yet...
                if (_errorDetected) {
                    increaseBackoff();
                }
            }
        }
    }

    private void calculateNewBackoffEndTime() {
        _backoffEndTime = System.currentTimeMillis() + _currentBackoffMs;
    }

    /**
     * Also sets a fresh end time, although the next blocking call to awaitErrorRecovery recomputes
     * it before waiting.
     */
    private void increaseBackoff() {
        _currentBackoffMs = (INCREMENT_FACTOR * _currentBackoffMs);
        if (_currentBackoffMs > _maxBackoffDuration.getDurationInMilliseconds()) {
            _currentBackoffMs = _maxBackoffDuration.getDurationInMilliseconds();
        }
        calculateNewBackoffEndTime();

        if (log.isDebugEnabled()) {
            logDebugInfo("BACKOFFDUR");
        }
    }


    /**
     * Returns true only if an error was recorded since the last clear. It resets the error count
     * and backoff to their initial values and wakes threads in the backoff wait. Threads blocked
     * on pause stay blocked, because _isPaused is untouched.
     */
    public boolean clearErrorState() {
        synchronized (_latchAccess) {
            if (_errorDetected) {
                _errorDetected = false;
                _ignoredErrorCount = 0;
                initializeBackoff();
                if (log.isDebugEnabled()) {
                    logDebugInfo("BACKOFFDUR");
                }
                _latchAccess.notifyAll(); // wake up everybody
                return true;
            }
            return false;
        }
    }

    public void awaitUnpause() throws InterruptedException {
        synchronized (_latchAccess) {
            // A loop, because notifyAll also fires on clearErrorState while the pause is still
            // set.
            while (_isPaused) {
                _latchAccess.wait();
            }
        }
    }

    public void unconditionalPause() {
        synchronized (_latchAccess) {
            _isPaused = true;
        }
    }

    /**
     * Unpausing also clears the error state, so the next failure starts again from the initial
     * backoff.
     */
    public void unconditionalUnpause() {
        synchronized (_latchAccess) {
            _isPaused = false;
            clearErrorState();
            _latchAccess.notifyAll();
        }
    }

    /**
     * Runs one attempt. A success clears the error state. An InterruptedException ends the attempt
     * with the interrupt status restored; any other exception from the callable leads to an error
     * wait instead of propagating.
     */
    public Runnable newPausingRunnable(final Callable<Void> callable) {
        return new Runnable() {
            public void run() {
                try {
                    awaitUnpause();
                    callable.call();
                    boolean hadErrors = clearErrorState();
                    if (hadErrors && log.isInfoEnabled()) {
                        log.info(MODULE + ".run: backoff successful - resumed processing");
                    }
                } catch (Exception e) {
                    if (e instanceof InterruptedException) {
                        // An interrupt, while paused or from the callable, ends the attempt with the
                        // status restored.
                        Thread.currentThread().interrupt();
                        return;
                    }
                    try {
                        if (log.isInfoEnabled()) {
                            log.info(MODULE + ".run: backoff initiated - awaiting recovery: " + e.getMessage());
                        }
                        awaitErrorRecovery();
                    } catch (java.lang.InterruptedException interrupt) {
                        // Restores the interrupt status so the caller can still observe the
                        // interruption.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
    }

    /**
     * Repeats the callable until it returns false or the thread is interrupted. Other exceptions do
     * not end the loop; they only trigger a backoff before the next attempt.
     */
    public Runnable newWorkLoop(final Callable<Boolean> callable) {
        return new Runnable() {
            protected AtomicBoolean _isRunning = new AtomicBoolean(true);

            private final Callable<Void> _conditionalWorker = new Callable<Void>() {
                public Void call() throws Exception {
                    if (!callable.call()) {
                        // Takes effect after the current attempt; the loop checks the flag before
                        // each run.
                        _isRunning.set(false);
                    }
                    return null;
                }
            };

            public void run() {
                try {
                    //we need to break out if the callable indicates the loop termination condition has been reached
                    Runnable worker = newPausingRunnable(_conditionalWorker);
                    while (_isRunning.get() && !Thread.currentThread().isInterrupted()) {
                        worker.run();
                    }
                } catch (Throwable e) {
                    //the backoff technique failed to function properly.  This should never happen, but we'll guard against
                    //the possibility
                    log.fatal(MODULE + ".run: unexpected error - terminating backoff loop", e);
                }
            }
        };
    }
}
