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
 * Exposes a TaskStatistics as an open MBean: two attributes, a reset operation, and a table with
 * one row per task.
 */
public class TaskStatisticsMBean extends AbstractOpenMBean {

    /**
     * The three column arrays are matched by index, and getTaskInfo fills each row in this same
     * order.
     */
    private static final String[] _columnNames = {
        "task", "count", "total", "average", "errors"};
    private static final String[] _columnDescriptions = {
        "Task name",
        "Number of calls",
        "Total time",
        "Average time",
        "Number of errors"};
    /**
     * Types must match the boxed values put in each row: Integer for count and errors, Long for
     * total and average.
     */
    private static final OpenType[] _columnTypes = {
        SimpleType.STRING,
        SimpleType.INTEGER,
        SimpleType.LONG,
        SimpleType.LONG,
        SimpleType.INTEGER};

    private TaskStatistics _taskStatistics;

    private TabularType _taskInfoType;

    /**
     * Create an open mbean using the given configuration.
     *
     * @param config configuration for the timed task info mbean
     * @throws AttributeNotFoundException if there was a problem creating initial attribute definitions
     * @throws MBeanException             if there was a problem constructing mbean info object
     * @throws OpenDataException          if there was a problem generating composite types
     */
    public TaskStatisticsMBean(Config config)
        throws AttributeNotFoundException, MBeanException, OpenDataException {
        this(config.getTaskStatistics());
    }

    /**
     * Create an open mbean that monitors <code>taskStatistics</code>.
     *
     * @param taskStatistics task info keeper
     * @throws AttributeNotFoundException if there was a problem creating initial attribute definitions
     * @throws MBeanException             if there was a problem constructing mbean info object
     * @throws OpenDataException          if there was a problem generating composite types
     */
    public TaskStatisticsMBean(TaskStatistics taskStatistics)
        throws AttributeNotFoundException, MBeanException, OpenDataException {

        super("Timed task info");

        _taskStatistics = taskStatistics;

        // These pair with getLastRefreshDate, getAverageValueCount and reset below.
        exposeAttribute("LastRefreshDate", "Last date task info was reset");
        exposeAttribute("AverageValueCount", "Number of time values to keep to calculate average");
        exposeOperation("reset", "Resets all of the task data");

        try {
            CompositeType compositeType = new CompositeType(
                "Task Info",
                "Records task data",
                _columnNames,
                _columnDescriptions,
                _columnTypes);

            // Rows are indexed by task name, so two rows with the same name cannot both go into
            // one table.
            _taskInfoType = new TabularType(
                "TaskInfo",
                "Task times",
                compositeType,
                new String[]{"task"});

            // The attribute is readable, not writable, and not an "is" getter.
            OpenMBeanAttributeInfo attributeInfo = new OpenMBeanAttributeInfoSupport(
                "TaskInfo",
                "Task Info",
                _taskInfoType,
                true,
                false,
                false);

            // Served by getTaskInfo.
            exposeAttribute(attributeInfo);
        } catch (OpenDataException exc) {
            // Any failure while building the types surfaces as an MBeanException.
            throw new MBeanException(exc, "Failed to create attribute TaskInfo");
        }
    }

    /**
     * Delegate method used by jmx mbean container to grab last reset date
     *
     * @return the date data was last observed
     */
    public Date getLastRefreshDate() {
        return _taskStatistics.getLastRefreshDate();
    }

    /**
     * Delegate method used by jmx mbean container to retrieve average value count
     *
     * @return the number of time values to keep to calculate the average
     */
    public int getAverageValueCount() {
        return _taskStatistics.getAverageValueCount();
    }

    /**
     * Delegate method used by jmx mbean container to reset the task info statistics
     */
    public void reset() {
        _taskStatistics.reset();
    }

    /**
     * Delegate method used by jmx mbean container to build task info statistics
     *
     * @return a table of task info statistics
     */
    public TabularData getTaskInfo() {
        // A new table is built on every read, so it reflects the statistics at that moment.
        TabularDataSupport tabularData = new TabularDataSupport(_taskInfoType);
        try {
            for (TaskStatistics.TaskStats taskStats : _taskStatistics.getTaskStatistics()) {
                // Values are autoboxed in column order: int values become Integer and long values
                // become Long.
                Object[] data = {taskStats.getTaskName(),
                                 taskStats.getCallCount(),
                                 taskStats.getTotalTime(),
                                 taskStats.getAverageTime(),
                                 taskStats.getErrorCount()};
                CompositeDataSupport compositeData = new CompositeDataSupport(
                    _taskInfoType.getRowType(),
                    _columnNames,
                    data);
                // Throws KeyAlreadyExistsException if a row with the same task name is already in
                // the table.
                tabularData.put(compositeData);
            }
            return tabularData;
        } catch (OpenDataException exc) {
            // Wrapped unchecked because the getter declares no checked exceptions.
            throw new RuntimeException("Error creating OpenMBean data", exc);
        }
    }

    /**
     * Configuration class used to construct the <code>TaskStatisticsMBean</code>.
     *
     */
    public static class Config {

        private TaskStatistics _taskStatistics;

        public TaskStatistics getTaskStatistics() {
            return _taskStatistics;
        }

        public void setTaskStatistics(TaskStatistics taskStatistics) {
            _taskStatistics = taskStatistics;
        }
    }
}
