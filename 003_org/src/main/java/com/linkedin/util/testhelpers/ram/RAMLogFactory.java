package com.linkedin.util.testhelpers.ram;

import com.linkedin.util.testhelpers.log.LogEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lorleto.log.ILog;
import org.lorleto.log.IMDC;
import org.lorleto.log.Level;
import org.lorleto.log.LogFactory;
import org.lorleto.log.NoOpMDC;

/**
 * A {@link LogFactory} which writes {@link LogEvent}s to memory for later inspection.
 *
 */

public class RAMLogFactory implements LogFactory
{
    private final List<LogEvent> _logEvents = Collections.synchronizedList(new ArrayList<LogEvent>());
    private Level _minLevel;

    public RAMLogFactory(Level minLevel)
    {
        _minLevel = minLevel;
    }

    public RAMLogFactory()
    {
        this(Level.ALL);
    }

    @Override
    public ILog getLog(String logName)
    {
        // Each call returns a new log, but every log writes into this factory's single shared
        // event list.
        return new RAMLog(logName, this);
    }

    @Override
    public IMDC getMDC()
    {
        return new NoOpMDC();
    }

    public void addLogEvent(LogEvent logEvent)
    {
        _logEvents.add(logEvent);
    }

    public List<LogEvent> getLogEvents()
    {
        // Returns a snapshot that cannot be modified. Events logged later, or a clearLogEvents
        // call, do not change the returned list.
        return Collections.unmodifiableList(new ArrayList<LogEvent>(_logEvents));
    }

    public void clearLogEvents()
    {
        _logEvents.clear();
    }

    /**
     * @return the min {@link Level} of logs which will be kept.
     */
    public Level getMinLevel()
    {
        return _minLevel;
    }

    /**
     * Set the min {@link Level} for logs to be kept.
     *
     * @param minLevel
     */
    public void setMinLevel(Level minLevel)
    {
        // Takes effect at once for every log already handed out, because each log reads the level
        // on every check.
        _minLevel = minLevel;
    }
}
