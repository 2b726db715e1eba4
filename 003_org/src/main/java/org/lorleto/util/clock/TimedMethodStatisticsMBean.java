package org.lorleto.util.clock;

import java.util.Date;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenMBeanAttributeInfo;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

import org.lorleto.util.jmx.AbstractOpenMBean;

/**
 * An MBean that exposes the method statistics gathered by a <code>TimedMethodStatistics</code>.
 *
 */
public class TimedMethodStatisticsMBean extends AbstractOpenMBean {

    /**
     * Parallel arrays matched by index; getMethodStatistics fills each row in this same order.
     */
    private static final String[] _columnNames = {
        "method",
        "count",
        "total",
        "average",
        "errors"};

    private static final String[] _columnDescriptions = {
        "Method name",
        "Number of calls",
        "Total time",
        "Average time",
        "Number of errors"};

    /**
     * Must match the boxed row values: Integer for count and errors, Long for total and average.
     */
    private static final OpenType[] _columnTypes = {
        SimpleType.STRING,
        SimpleType.INTEGER,
        SimpleType.LONG,
        SimpleType.LONG,
        SimpleType.INTEGER};

    /**
     * Statistics being tracked
     */
    private TimedMethodStatistics _statistics;

    /**
     * Mbean access to the statistics
     */
    private TabularType _methodStatisticsType;

    /**
     * Create an mbean that can be used to access method statistics given by <code>config</code>.
     *
     * @param config configuration holding the statistics being tracked
     * @throws AttributeNotFoundException an attribute was exposed that does not exist or is not readable
     * @throws MBeanException             a method in the mbean should not be called
     * @throws OpenDataException          a composite type could not be built
     */

    public TimedMethodStatisticsMBean(Config config)
        throws AttributeNotFoundException, MBeanException, OpenDataException {
        this(config.getMethodStatistics());
    }

    /**
     * Create an mbean that can be used to access method statistics stored within <code>statistics</code>.
     *
     * @param statistics statistics being tracked
     * @throws AttributeNotFoundException an attribute was exposed that does not exist or is not readable
     * @throws MBeanException             a method in the mbean should not be called
     * @throws OpenDataException          a composite type could not be built
     */
    public TimedMethodStatisticsMBean(TimedMethodStatistics statistics)
        throws AttributeNotFoundException, MBeanException, OpenDataException {

        super("Timed method statistics");

        _statistics = statistics;

        // These pair with getLastRefreshDate, getAverageValueCount and reset below.
        exposeAttribute("LastRefreshDate", "Last date statistics were reset");
        exposeAttribute("AverageValueCount", "Number of time values to keep to calculate average");
        exposeOperation("reset", "Resets all of the method statistics");

        try {
            CompositeType compositeType = new CompositeType(
                "TimedMethodStatistics",
                "Method call times",
                _columnNames,
                _columnDescriptions,
                _columnTypes);

            // Rows are indexed by method name. buildMethodName keeps the overloads of one class
            // apart, but two tracked methods that yield the same name cannot share one table.
            _methodStatisticsType = new TabularType(
                "TimedMethodStatistics",
                "Method call times",
                compositeType,
                new String[]{"method"});

            // The attribute is readable, not writable, and not an "is" getter; it is served by
            // getMethodStatistics.
            OpenMBeanAttributeInfo attributeInfo = new OpenMBeanAttributeInfoSupport(
                "MethodStatistics",
                "Timed Method Statistics",
                _methodStatisticsType,
                true,
                false,
                false);

            exposeAttribute(attributeInfo);
        } catch (OpenDataException exc) {
            // Any failure while building the types surfaces as an MBeanException.
            throw new MBeanException(exc, "Failed to create attribute TimedMethodStatistics");
        }
    }

    /**
     * Delegate method used by jmx mbean container to get the last reset date for the statistics
     *
     * @return the last date the statistics were reset
     */
    public Date getLastRefreshDate() {
        return _statistics.getLastRefreshDate();
    }

    /**
     * Delegate method used by jmx mbean container to get the average value count
     *
     * @return the average value count
     */
    public int getAverageValueCount() {
        return _statistics.getAverageValueCount();
    }

    /**
     * Delegate method used by jmx mbean container to reset the statistics for the object being tracked
     */
    public void reset() {
        _statistics.reset();
    }

    /**
     * Delegate method used by jmx mbean container to build method statistics object
     *
     * @return a table of method statistics
     */
    public TabularData getMethodStatistics() {
        // Built afresh on every read from a snapshot of the tracked methods.
        TabularDataSupport tabularData = new TabularDataSupport(_methodStatisticsType);
        try {
            for (TimedMethodStatistics.MethodStatistics methodStatistic : _statistics.getMethodStatistics()) {
                // Values are autoboxed in column order: int values become Integer and long values
                // become Long.
                Object[] data = {methodStatistic.getMethodName(),
                                 methodStatistic.getCallCount(),
                                 methodStatistic.getTotalTime(),
                                 methodStatistic.getAverageTime(),
                                 methodStatistic.getErrorCount()};
                CompositeDataSupport compositeData = new CompositeDataSupport(
                    _methodStatisticsType.getRowType(),
                    _columnNames,
                    data);
                // Throws KeyAlreadyExistsException if a row with the same method name is already
                // present.
                tabularData.put(compositeData);
            }
            return tabularData;
        } catch (OpenDataException exc) {
            // Wrapped unchecked because the getter declares no checked exceptions.
            throw new RuntimeException("Error creating OpenMBean data", exc);
        }
    }

    /**
     * Configuration class used to construct the <code>TimedMethodStatisticsMBean</code>.
     *
     */
    public static class Config {

        private TimedMethodStatistics _methodStatistics;

        public TimedMethodStatistics getMethodStatistics() {
            return _methodStatistics;
        }

        public void setMethodStatistics(TimedMethodStatistics methodStatistics) {
            _methodStatistics = methodStatistics;
        }
    }
}
