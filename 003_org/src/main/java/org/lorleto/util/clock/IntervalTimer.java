package org.lorleto.util.clock;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * {@code IntervalTimer} is a thin convenience class over the {@code java.util.Timer} APIs
 * that runs a {@code Runnable} task once, after the given interval has passed.
 * <p/>
 * The task is scheduled by calling {@link #start}, can be cancelled with {@link #cancel},
 * and can be run immediately with {@link #shutdown}, after which the timer can no
 * longer be started.
 * <pre>
 * IntervalTimer timer = new IntervalTimer(new Runnable() {
 *    public void run() {
 *       // do something
 *    }
 * }, interval);
 * timer.start();
 * </pre>
 * 
 * @see Timespan
 * @see java.util.TimerTask
 */
public class IntervalTimer {
    
    private final Runnable _task;
    private final long _interval;
    private final Timer _timer;
    private final AtomicReference<IntervalTimerTask> _timerTaskReference;
    private final AtomicBoolean _shutdown;

    /**
     * Instantiates an {@link IntervalTimer} for running a task once the
     * interval has passed.
     * 
     * @param task the task to run
     * @param interval the amount of time that should pass before the task is run
     */
    public IntervalTimer(Runnable task, Timespan interval) {
        _task = task;
        _interval = interval.getDurationInMilliseconds();
        // Daemon thread, so a pending task does not keep the JVM from exiting.
        _timer = new Timer(true);
        _timerTaskReference = new AtomicReference<>();
        _shutdown = new AtomicBoolean(false);
    }

    /**
     * Schedules the task to run after the interval.
     * @return {@code true} if the task was scheduled, {@code false} if the timer is
     *    shut down or a task is already pending
     */
    public boolean start() {
        if (!_shutdown.get()) {
            final IntervalTimerTask task = new IntervalTimerTask(this);
            // Only one task may be pending, so a second start before it runs or is cancelled
            // returns false. Once the task has run, start can schedule it again.
            if (_timerTaskReference.compareAndSet(null, task)) {
                try {
                    _timer.schedule(task, _interval);
                } catch (IllegalStateException e) {
                    // The timer was cancelled by a concurrent shutdown.
                    _timerTaskReference.compareAndSet(task, null);
                    return false;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Cancels the pending task, if any.
     * @return {@code true} if a pending task was cancelled
     */
    public boolean cancel() {
        // Clearing the reference first means a timer firing afterwards finds null and skips the
        // task, even if TimerTask.cancel comes too late.
        final IntervalTimerTask timerTask = _timerTaskReference.getAndSet(null);
        if (timerTask != null) {
            return timerTask.cancel();
        }
        return false;
    }

    
    private void runTask() {
        // The timer, cancel and shutdown race through this getAndSet, so the task runs at most
        // once per start. With nothing pending, nothing runs.
        final IntervalTimerTask task = _timerTaskReference.getAndSet(null);

        if (task != null) {
            _task.run();
        }
    }
    
    /**
     * Runs the pending task immediately in the calling thread, instead of waiting for
     * the timer to invoke it, and sets an internal "shutdown" flag so the timer
     * cannot be started again.
     */
    public void shutdown() {
        // Only the first shutdown call acts.
        if (_shutdown.compareAndSet(false, true)) {
            runTask();
            _timer.cancel();
        }
    }

    public boolean isShutdown() {
        return _shutdown.get();
    }

    private static class IntervalTimerTask extends TimerTask {
        
        private final IntervalTimer _timer;

        private IntervalTimerTask(IntervalTimer timer) {
            _timer = timer;
        }

        @Override
        public void run() {
            _timer.runTask();
        }
    }
}
