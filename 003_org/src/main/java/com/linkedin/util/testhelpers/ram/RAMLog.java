package com.linkedin.util.testhelpers.ram;

import com.linkedin.util.testhelpers.log.LogEvent;

import org.lorleto.log.AbstractLog;
import org.lorleto.log.ILog;
import org.lorleto.log.Level;

/**
 * A log which records its events in memory through a {@link RAMLogFactory}.
 *
 */

public class RAMLog extends AbstractLog implements ILog
{
    private final String _loggerName;
    private final RAMLogFactory _logFactory;

    public RAMLog(String loggerName, RAMLogFactory logFactory)
    {
        _loggerName = loggerName;
        _logFactory = logFactory;
    }

    @Override
    public boolean isEnabled(Level level)
    {
        // compare the passed in level against the factory's min level
        Level minLevel = _logFactory.getMinLevel();
        // The level is read from the factory on every call, so setMinLevel also applies to logs
        // created earlier. For any other level, a level passes when its ordinal is at or below the
        // minimum's, so the result depends on the declaration order of Level.
        if (minLevel == Level.OFF)
        {
            return false;
        }
        else if (minLevel == Level.ALL)
        {
            return true;
        }
        else
        {
            return (level.ordinal() <= minLevel.ordinal());
        }
    }

    /**
     * Adds the event when its level is enabled.
     */
    @Override
    public void log(Level level, Object message, Throwable t)
    {
        if (isEnabled(level))
        {
            _logFactory.addLogEvent(new LogEvent(_loggerName, level, message, t));
        }
    }
}
