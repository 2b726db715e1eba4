package org.lorleto.util.clock;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects statistics about the time each task takes.  All statistics are
 * kept in ram so is intended for a small number of tasks.
 *
 */
public class TaskStatisticsImpl implements TaskStatistics {

    /**
     * Each thread gets its own CurrentTask, so tasks running on different threads are timed
     * independently.
     */
    private final ThreadLocal<CurrentTask> _threadLocal = new ThreadLocal<CurrentTask>();
    protected final Clock _clock;
    /**
     * Guarded by this object's lock in getTaskStats, getTaskStatistics and reset; holds one entry per task name.
     */
    private final Map<String, TaskStatsImpl> _taskStatistics;
    private Date _lastRefreshDate;
    private final int _averageValueCount;

    /**
     * Create task stats that keeps 100 values to base average time calculation on.
     */

    public TaskStatisticsImpl() {
        this(new Config());
    }

    /**
     * Create task stats using the given configuration.
     *
     * @param config configuration values for task tracking
     */
    public TaskStatisticsImpl(Config config) {
        this(config.getAverageValueCount(), config.getClock());
    }

    /**
     * Create task stats that keeps <code>averageValueCount</code> values to
     * base average time calculation on.
     *
     * @param averageValueCount number of values used to calculate average time
     */
    public TaskStatisticsImpl(int averageValueCount) {
        this(averageValueCount, new Config().getClock());
    }

    /**
     * Create task stats with the specified clock implementation that keeps
     * <code>averageValueCount</code> values to base average time calculation on.
     *
     * @param averageValueCount number of values used to calculate average time
     * @param clock             clock implementation
     */
    public TaskStatisticsImpl(int averageValueCount, Clock clock) {
        _clock = clock;
        _averageValueCount = averageValueCount;
        _taskStatistics = new HashMap<String, TaskStatsImpl>();
        // Must run after _clock and _taskStatistics are assigned, because it clears the map and
        // reads the clock for the refresh date.
        reset();
    }

    /**
     * @see TaskStatistics#startTask
     */
    public void startTask(String taskName) {
        CurrentTask currentTask = getCurrentTask();
        // A task still running on this thread is closed and recorded before the new one starts;
        // with none running this does nothing.
        currentTask.stop();
        currentTask.startTask(taskName);
    }

    /**
     * @see TaskStatistics#stop()
     */
    public void stop() {
        CurrentTask currentTask = getCurrentTask();
        currentTask.stop();
        // Dropping the holder means the next call on this thread starts with no running task.
        clearCurrentTask();
    }

    /**
     * @see TaskStatistics#stop(Throwable)
     */
    public void stop(Throwable throwable) {
        CurrentTask currentTask = getCurrentTask();
        // With no task running, nothing is recorded: neither a time nor an error.
        currentTask.stopTask(throwable);
        clearCurrentTask();
    }

    private CurrentTask getCurrentTask() {
        CurrentTask currentTask = _threadLocal.get();
        if (currentTask == null) {
            currentTask = new CurrentTask();
            _threadLocal.set(currentTask);
        }
        return currentTask;
    }

    private void clearCurrentTask() {
        /*
        * Remove the thread local entry so that threads do not keep holding
        * onto the task holder once their task is finished.
        */
        _threadLocal.remove();
    }

    /**
     * Contains meta information for thread local caching of tasks being timed.
     *
     */
    private class CurrentTask {

        /**
         * Null means no task is running on this thread; _startTime is then -1.
         */
        private String _name;

        private long _startTime = -1;

        /**
         * Get the last started task.
         *
         * @return the last started task or <code>null</code> if no tasks are active
         */
        public String getTaskName() {
            return _name;
        }

        /**
         * Get the start time of the last started task.
         *
         * @return the start time of the last started task or -1 if no tasks are active
         */
        public long getStartTime() {
            return _startTime;
        }

        /**
         * Start a task for this thread.
         *
         * @param name name of the task
         */
        public void startTask(String name) {
            // One clock read serves as both the previous task's stop time and the new task's start
            // time, so back-to-back tasks leave no untimed gap.
            long stopTime = _clock.currentTimeMillis();
            stop(stopTime);
            _name = name;
            _startTime = stopTime;
        }

        /**
         * Stop the current task if there is one.
         */
        public void stop() {
            stop(_clock.currentTimeMillis());
        }

        /**
         * Stops the given task and increments the error count.
         *
         * @param throwable error that occurred during the task
         */
        public void stopTask(Throwable throwable) {
            if (_name == null) {
                return;
            }
            // Looked up before stop(), because stop() sets _name to null.
            TaskStatsImpl stats = getTaskStats(_name);
            stop();
            // The failed run still counts as a call with its elapsed time; the error is added on
            // top.
            stats.incrementError(throwable);
        }

        /**
         * Stop the current task at the given stop time.
         *
         * @param stopTime the stop time of the task
         */
        protected void stop(long stopTime) {
            if (_name == null) {
                return;
            }
            // For example, a task started at 1000 and stopped at 1250 records 250.
            long elapsedTime = stopTime - getStartTime();
            TaskStatsImpl stats = getTaskStats(_name);
            stats.increment(elapsedTime);
            // Clearing the state turns a second stop into a no-op rather than recording the same
            // task twice.
            _name = null;
            _startTime = -1;
        }
    }

    /**
     * Get the <code>TaskStatsImpl</code> for a particular task
     *
     * @param task the task name
     * @return the <code>TaskStatsImpl</code> for the task
     */
    private synchronized TaskStatsImpl getTaskStats(String task) {
        // Synchronized so that two threads first timing the same name share one entry instead of
        // one replacing the other.
        TaskStatsImpl stat = _taskStatistics.get(task);
        if (stat == null) {
            stat = new TaskStatsImpl(task, _averageValueCount);
            _taskStatistics.put(task, stat);
        }
        return stat;
    }

    /**
     * @see TaskStatistics#getTaskStatistics()
     */
    public synchronized TaskStatsImpl[] getTaskStatistics() {
        return _taskStatistics.values().toArray(new TaskStatsImpl[_taskStatistics.values().size()]);
    }

    /**
     * @see TaskStatistics#getLastRefreshDate()
     */
    public Date getLastRefreshDate() {
        return _lastRefreshDate;
    }

    /**
     * @see TaskStatistics#getAverageValueCount()
     */
    public int getAverageValueCount() {
        return _averageValueCount;
    }

    /**
     * @see TaskStatistics#reset()
     */
    public synchronized void reset() {
        // Tasks still running are recorded into a fresh entry when they stop, because the entry is
        // looked up at stop time.
        _taskStatistics.clear();
        _lastRefreshDate = new Date(_clock.currentTimeMillis());
    }

    /**
     * The configuration of <code>TaskStatisticsImpl</code>.
     * A simple javabean for setting configuration values that is passed
     * to the <code>TaskStatisticsImpl</code> constructor.
     *
     */
    public static class Config {

        private Clock _clock;
        private int _averageValueCount;

        public Config() {
            _clock = new SystemClock();
            // Defaults are the system clock and 100 samples for the average.
            _averageValueCount = 100;
        }

        /**
         * Get the clock implementation.
         *
         * @return the clock implementation
         */
        public Clock getClock() {
            return _clock;
        }

        /**
         * Set the clock implementation.
         *
         * @param clock the clock implementation
         */
        public void setClock(Clock clock) {
            _clock = clock;
        }

        /**
         * Get the number of time values to keep to calculate the average time
         *
         * @return the number of time values to keep to calculate the average time
         */
        public int getAverageValueCount() {
            return _averageValueCount;
        }

        /**
         * Set the number of time values to keep to calculate the average time
         *
         * @param averageValueCount the number of time values to keep to calculate the average time
         */
        public void setAverageValueCount(int averageValueCount) {
            _averageValueCount = averageValueCount;
        }
    }

    /**
     * Statistics about a single task.
     *
     */
    public static class TaskStatsImpl implements TaskStatistics.TaskStats {

        /**
         * Name of the task.
         */
        private String _taskName;

        /**
         * Values of the last n time calculations
         */
        private long[] _timeValues;

        /**
         * Current index into _timeValues.
         */
        private int _index;

        /**
         * Total number of times a task was called.
         */
        private int _callCount;

        /**
         * Total accumulated time for a task to complete.
         */
        private long _totalTime;

        /**
         * Number of errors that occurred during the task
         */
        private int _errorCount;

        /**
         * True if the statistics for this task have been reset, otherwise false.
         */
        private boolean _reset = false;

        /**
         * Create a TaskStatsImpl
         *
         * @param taskName          name of the task
         * @param averageValueCount number of time values to keep
         */
        protected TaskStatsImpl(String taskName, int averageValueCount) {
            _taskName = taskName;
            // averageValueCount must be at least 1. Zero makes the first increment index past the
            // array, and a negative value fails here.
            _timeValues = new long[averageValueCount];
        }

        /**
         * Increments the number of times the tasks has been called
         * and adds the given <code>time</code> to the total time taken.
         *
         * @param time the time taken for the task to return
         */
        protected synchronized void increment(long time) {
            // Counters restart before the next add could overflow. For example, a total of
            // Long.MAX_VALUE - 5 followed by a time of 10 resets first. The error count is cleared
            // too.
            if (_callCount == Integer.MAX_VALUE || _totalTime >= (Long.MAX_VALUE - time)) {
                reset();
            }
            _callCount++;
            _totalTime += time;
            // _timeValues is a ring buffer: with a length of 3, times go to slots 0, 1, 2, 0, and
            // so on.
            _timeValues[_index] = time;
            if (++_index >= _timeValues.length) {
                _index = 0;
            }
        }

        /**
         * Reset the statistics.
         */
        private void reset() {
            // _timeValues is left as is. Because _index and _callCount both restart at 0, the
            // average still covers only times written after the reset.
            _callCount = 0;
            _totalTime = 0;
            _errorCount = 0;
            _index = 0;
            // Nothing in this class sets it back to false.
            _reset = true;
        }

        /**
         * Increments the number of errors that occurred in this task.
         *
         * @param throwable error that occurred
         */
        protected synchronized void incrementError(Throwable throwable) {
            // Resetting here also clears the call count and the total time.
            if (_errorCount == Integer.MAX_VALUE) {
                reset();
            }
            _errorCount++;
        }

        /**
         * @see TaskStats#getCallCount()
         */
        public int getCallCount() {
            return _callCount;
        }

        /**
         * @see TaskStats#getTotalTime()
         */
        public long getTotalTime() {
            return _totalTime;
        }

        /**
         * @see TaskStats#getTaskName()
         */
        public String getTaskName() {
            return _taskName;
        }

        /**
         * @see TaskStats#getAverageTime()
         */
        public synchronized long getAverageTime() {
            long totalTime = 0;
            // Until the buffer fills, only the first _callCount slots hold values. With times 10,
            // 20 and 30 the average is 60 / 3 = 20, and integer division drops any remainder.
            int stopIndex = Math.min(_callCount, _timeValues.length);
            for (int x = 0; x < stopIndex; x++) {
                totalTime += _timeValues[x];
            }
            return (stopIndex > 0) ? totalTime / stopIndex : 0;
        }

        /**
         * @see TaskStats#getErrorCount()
         */
        public int getErrorCount() {
            return _errorCount;
        }

        /**
         * @see org.lorleto.util.clock.TaskStatistics.TaskStats#isReset()
         */
        public boolean isReset() {
            return _reset;
        }
    }
}
