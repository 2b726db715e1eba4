package org.lorleto.util.clock;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects statistics about the time each method takes.  All statistics are
 * kept in ram so is intended for a small number of methods.
 *
 */
public class TimedMethodStatistics implements Displayer {

    /**
     * Statistics being tracked
     */
    private Map<Method, MethodStatistics> _stats;

    /**
     * Last date the display was reset
     */
    private Date _lastRefreshDate;

    /**
     * Number of call times to use to generate the average call time
     */
    private int _averageValueCount;

    /**
     * Production constructor
     *
     * @param averageValueCount The number of call times to use to generate the average call time
     */
    public TimedMethodStatistics(int averageValueCount) {
        // Guarded by this object's lock in both getMethodStatistics methods and reset; keyed by Method.
        _stats = new HashMap<Method, MethodStatistics>();
        _averageValueCount = averageValueCount;
        // Taken from system time; this class has no Clock.
        _lastRefreshDate = new Date();
    }

    /**
     * Production constructor.
     *
     * @param config The configuration for the TimedMethodStatistics
     */
    public TimedMethodStatistics(Config config) {
        this(config.getAverageValueCount());
    }

    /**
     * @see org.lorleto.util.clock.Displayer#displayCall(Method, Object[], Object, long)
     */
    public void displayCall(Method method, Object[] objects, Object result, long time) {
        MethodStatistics stat = getMethodStatistics(method);
        // Each MethodStatistics locks on itself, so once an entry exists, calls on different
        // methods do not wait on each other.
        stat.increment(time);
    }

    /**
     * @see Displayer#displayError(Method, Object[], Throwable, long)
     */
    public void displayError(Method method, Object[] objects, Throwable error, long time) {
        MethodStatistics stat = getMethodStatistics(method);
        // A failed call counts as a call too: its time goes into the totals and the average as
        // well as the error count.
        stat.incrementError(time);
    }

    /**
     * Get the <code>MethodStatistics</code> for a particular method
     *
     * @param method the method
     * @return the <code>MethodStatistics</code> for the method
     */
    private synchronized MethodStatistics getMethodStatistics(Method method) {
        // Method equality covers the declaring class, name, parameter types and return type, so
        // each overload gets its own entry.
        MethodStatistics stat = _stats.get(method);
        if (stat == null) {
            stat = new MethodStatistics(method, _averageValueCount);
            _stats.put(method, stat);
        }
        return stat;
    }

    /**
     * Returns an array of all of the method statistics gathered for the tracked object.
     *
     * @return an array of all of the method statistics gathered for the tracked object.  An empty array is returned if no statistics have been gathered
     */
    public synchronized MethodStatistics[] getMethodStatistics() {
        // A snapshot of the current entries, or an empty array when nothing has been recorded.
        return _stats.values().toArray(new MethodStatistics[_stats.values().size()]);
    }

    /**
     * Returns the date and time of the last time the method statistics were reset
     *
     * @return the date and time of the last time the method statistics were reset
     */
    public Date getLastRefreshDate() {
        return _lastRefreshDate;
    }

    /**
     * Returns the number of values to persists for the <code>MethodStatistics.getAverageTime()</code> calculation
     *
     * @return the number of values to persists for the <code>MethodStatistics.getAverageTime()</code> calculation
     */
    public int getAverageValueCount() {
        return _averageValueCount;
    }

    /**
     * Discards all of the gathered method statistics and updates the last refresh date.
     */
    public synchronized void reset() {
        // Callers already holding a MethodStatistics keep updating it, but it is no longer listed.
        _stats.clear();
        _lastRefreshDate = new Date();
    }

    /**
     * Statistics about a single method.
     *
     */
    public static class MethodStatistics {

        /**
         * Name of the method to track
         */
        private String _methodName;

        /**
         * The last _averageValueCount time values
         */
        private long[] _timeValues;

        /**
         * Current index into _timeValues
         */
        private int _index;

        /**
         * Total number of times a method was called
         */
        private int _callCount;

        /**
         * Total accumulated time for a method to complete
         */
        private long _totalTime;

        /**
         * Number of errors that occurred during a method call
         */
        private int _errorCount;

        /**
         * Create a MethodStatistics
         *
         * @param method            the method to track
         * @param averageValueCount The number of values used to calculate the average call time
         */
        protected MethodStatistics(Method method, int averageValueCount) {
            _methodName = buildMethodName(method);
            // averageValueCount must be at least 1; zero makes the first increment index past the
            // array.
            _timeValues = new long[averageValueCount];
        }

        /**
         * This method will return the method name of the specified <code>Method</code>.
         * The parameter types are appended only to overloaded methods.
         */
        private static String buildMethodName(Method method) {
            // getMethods() lists public methods, inherited ones included, so a same-named public
            // method in a superclass or interface also counts as an overload.
            String methodName = method.getName();
            Class methodClass = method.getDeclaringClass();
            Method[] methods = methodClass.getMethods();
            boolean unique = true;
            for (Method other : methods) {
                if (!other.equals(method)) {
                    if (other.getName().equals(methodName)) {
                        unique = false;
                        break;
                    }
                }
            }
            // Overloaded names get their parameter types appended. For example, foo(String, int)
            // becomes "foo_java-lang-String_int", and an overloaded foo() becomes "foo_".
            if (unique) {
                return methodName;
            }
            StringBuilder builder = new StringBuilder(methodName);
            Class[] parameterTypes = method.getParameterTypes();
            String separator = "";
            builder.append('_');
            for (Class parameterType : parameterTypes) {
                // The dot is escaped because replaceAll takes a regex, and a bare "." would match
                // every character.
                builder.append(separator).append(parameterType.getName().replaceAll("\\.", "-"));
                separator = "_";
            }
            return builder.toString();
        }

        /**
         * Increments the number of times the method was called
         * and adds the given <code>time</code> to the total time taken.
         *
         * @param time the time taken for the method to return
         */
        protected synchronized void increment(long time) {
            // A ring buffer of the last _timeValues.length times: with a length of 3, times go to
            // slots 0, 1, 2, 0, and so on.
            _callCount++;
            _totalTime += time;
            _timeValues[_index] = time;
            if (++_index >= _timeValues.length) {
                _index = 0;
            }
        }

        /**
         * Records a failed call and increments the number of errors that occurred in this method.
         */
        protected synchronized void incrementError(long time) {
            // Reentrant: increment takes the same lock this method already holds.
            increment(time);
            _errorCount++;
        }

        /**
         * Returns the number of times the method was called.
         *
         * @return the number of times the method was called
         */
        public int getCallCount() {
            return _callCount;
        }

        /**
         * Returns the total number of milliseconds the method took to return.
         *
         * @return the total number of milliseconds the method took to return
         */
        public long getTotalTime() {
            return _totalTime;
        }

        /**
         * Returns the name of the method.
         *
         * @return the name of the method
         */
        public String getMethodName() {
            return _methodName;
        }

        /**
         * Returns the average number of milliseconds the method took to return.
         *
         * @return the average number of milliseconds the method took to return
         */
        public synchronized long getAverageTime() {
            long totalTime = 0;
            // Before the buffer fills, only the first _callCount slots hold times. With times 10,
            // 20 and 30 the average is 60 / 3 = 20, with any remainder dropped.
            int stopIndex = Math.min(_callCount, _timeValues.length);
            for (int x = 0; x < stopIndex; x++) {
                totalTime += _timeValues[x];
            }
            return (stopIndex > 0) ? totalTime / stopIndex : 0;
        }

        /**
         * Returns the number of errors that occurred during method calls
         *
         * @return the number of errors that occurred during method calls
         */
        public int getErrorCount() {
            return _errorCount;
        }
    }

    /**
     * The configuration of <code>TimedMethodStatistics</code>.
     * A simple javabean for setting configuration values that is passed
     * to the <code>TimedMethodStatistics</code> constructor.
     *
     */
    public static class Config {

        /**
         * The number of values to keep to calculate the average method call time
         */
        private int _averageValueCount;

        /**
         * Create a new configuration for <code>TimedMethodStatistics</code>
         * with the default average value count.
         */
        public Config() {
            // The default is 100 samples for the average.
            _averageValueCount = 100;
        }

        /**
         * Returns the number of time values to keep to calculate the average method call time.
         *
         * @return the number of time values to keep to calculate the average method call time
         */
        public int getAverageValueCount() {
            return _averageValueCount;
        }

        /**
         * Sets the number of time values to keep to calculate the average method call time.
         *
         * @param averageValueCount the number of time values to keep to calculate the average method call time
         */
        public void setAverageValueCount(int averageValueCount) {
            _averageValueCount = averageValueCount;
        }
    }
}
