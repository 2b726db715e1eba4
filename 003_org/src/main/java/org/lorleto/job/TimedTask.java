package org.lorleto.job;

/**
 * A filter that stops iterating after a defined time.
 * Of course, the decision is made only every iteration, and hopefully your iterations should last 
 * less than a second. By the way the task stops gracefully, so a traverse method calling a source could
 * still complete and stop itself after that.
 */
public class TimedTask extends FilteredTask
{
    /**
     * An absolute wall-clock time in milliseconds, not a duration.
     */
    private final long _end;

    /**
     *
     * @param task
     * @param end the time (ms) after which no more iteration is done
     */
    public TimedTask(final Task task, long end)
    {
        super(task);
        this._end = end;
    }

    public boolean iterate() throws Exception
    {
        // Checked before each iteration only, so one that begins just before the deadline runs to
        // completion.
        if (System.currentTimeMillis() >= _end)
        {
            return false;
        }
        else
        {
            return _task.iterate();
        }
    }

    /**
     * Gets the ending time in millis.
     */
    public final long getEndingTime()
    {
        return _end;
    }
}
