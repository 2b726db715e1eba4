package org.lorleto.util.clock;

import java.util.ArrayList;
import java.util.List;

import org.lorleto.log.Level;
import org.lorleto.log.Log;

/**
 * Keep track of task timing information.
 *
 */
public class TaskTimer {

    private final Clock _clock;

    /**
     * Null when no task is running; _startTime is then -1.
     */
    private Task _currentTask;

    private long _startTime;

    /**
     * Holds completed tasks in the order they were stopped; nothing here removes them.
     */
    private final List<Task> _completedTasks;

    /**
     * Create a task timer with the <code>SystemClock</code>.
     */
    public TaskTimer() {
        this(new SystemClock());
    }

    /**
     * Create a task timer with the given clock implementation.
     *
     * @param clock clock implementation
     */
    public TaskTimer(Clock clock) {
        _clock = clock;
        _completedTasks = new ArrayList<Task>();
    }

    /**
     * The current task is stopped and the <code>taskName</code> is started.
     *
     * @param taskName the name of the task to start
     */
    public void startTask(String taskName) {
        // Starting a task closes the one already running, so tasks never overlap and each one is
        // recorded.
        if (_currentTask != null) {
            stop();
        }
        _startTime = _clock.currentTimeMillis();
        _currentTask = new Task(taskName);
    }

    /**
     * Stops the current task, the stopped task <code>Task</code> object
     * is added to the list internally kept and <code>IllegalStateException</code>
     * is thrown if <code>startTask</code> was not called.
     */
    public void stop() {
        if (_currentTask == null) {
            // Unlike starting a task, stopping with nothing running is an error.
            throw new IllegalStateException("TaskTimer was not started before call to stop()");
        }
        // Elapsed time comes from this timer's clock, e.g. 1250 - 1000 = 250 ms.
        _currentTask.setElapsedTime(_clock.currentTimeMillis() - _startTime);
        _completedTasks.add(_currentTask);
        _currentTask = null;
        _startTime = -1;
    }

    /**
     * Gets an array of <code>Task</code> objects which represent each
     * of the tasks since this object was instantiated.
     *
     * @return tasks timed by this object
     */
    public Task[] getTaskInfo() {
        // Returns a copy; tasks completed later are not added to it.
        return _completedTasks.toArray(new Task[_completedTasks.size()]);
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
        long totalMillis = 0L;
        StringBuilder builder = new StringBuilder();
        for (Task completedTask : _completedTasks) {
            completedTask.appendToBuilder(builder);
            long taskMillis = completedTask.getElapsedTime();
            // Only positive times count toward the total. A zero or negative elapsed time is still
            // listed but adds nothing.
            if (taskMillis > 0) {
                totalMillis += taskMillis;
            }
        }
        // Produces, for example, "load=5ms, save=7ms, total=12ms", or just "total=0ms" when there
        // are no tasks.
        if (builder.length() > 0) {
            builder.append(", ");
        }
        builder.append("total=").append(totalMillis).append("ms");
        return builder.toString();
    }

    /**
     * Log the task info to the given <code>log</code> and <code>level</code>.
     *
     * @param log    log to log message to
     * @param level  level to log message to
     * @param prefix string to place in front of the log message
     */
    public void log(Log log, Level level, String prefix) {
        // The message is built only when the level is enabled.
        if (log.isEnabled(level)) {
            // With a null prefix, the message has no leading label.
            String message = (prefix != null) ? prefix + ": " + toString() : toString();
            log.log(level, message);
        }
    }

    /**
     * Contains information about a timed task.
     *
     */
    public class Task {

        /**
         * Name of the task that was timed
         */
        private String _name;

        /**
         * Number of milliseconds the task took to complete
         */
        private long _elapsedTime = -1;

        /**
         * Create a new task with the given <code>taskName</code>.
         *
         * @param taskName name of the task to be timed
         */
        public Task(String taskName) {
            _name = taskName;
        }

        /**
         * Get the name of the task being timed.
         *
         * @return the name of the task being timed
         */
        public String getTaskName() {
            return _name;
        }

        /**
         * Gets the number of milliseconds the task took to complete.  -1 is returned if
         * elapsed time was not set.
         *
         * @return the number of milliseconds the task took to complete
         */
        public long getElapsedTime() {
            return _elapsedTime;
        }

        /**
         * Sets the number of milliseconds the task took to complete.
         *
         * @param elapsedTime time to set as the elapsed time of the task
         */
        protected void setElapsedTime(long elapsedTime) {
            _elapsedTime = elapsedTime;
        }

        /**
         * Appends the task name and time to the <code>builder</code>.
         *
         * @param builder where to log information about the task
         */
        protected void appendToBuilder(StringBuilder builder) {
            // Every entry after the first is preceded by ", ".
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(_name).append('=').append(_elapsedTime).append("ms");
        }
    }
}
