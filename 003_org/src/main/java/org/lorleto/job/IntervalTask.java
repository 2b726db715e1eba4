package org.lorleto.job;

import org.lorleto.util.clock.Timespan;

/**
* A Task that will try not to perform iterate() more than once
* per given interval of time.
*/
public class IntervalTask extends FilteredTask
{
   /**
    * The minimum time between to iterations.
    */
    private Timespan _interval;

    /**
     *
     * @param task
     * @param interval
     */
    public IntervalTask(Task task, Timespan interval)
    {
        super(task);

        if (interval == null)
        {
            throw new IllegalArgumentException("interval cannot be null");
        }
        _interval = interval;
    }

    public boolean iterate() throws Exception
    {
        final long start = System.currentTimeMillis();
        final boolean res = super.iterate();
        final long end = System.currentTimeMillis();

        // This is what remains of the interval. A 1000 ms interval and a 300 ms iteration leave
        // 700 ms; an iteration of 1000 ms or more leaves 0.
        final long duration = Math.max(0, _interval.getDurationInMilliseconds() - (end - start)); // can be negative if processing is too long
        if (duration == 0)
        {
            return res;
        }

        if (res) // no need to wait if there is no next iteration
        {
            synchronized (this)
            {
                // A single timed wait on this object. An interrupt ends it with
                // InterruptedException, as in ThrottledTask, so the job stops.
                wait(duration);
            }
        }
        return res;
    }

    public Timespan getInterval() { return _interval; }
    public void setInterval(Timespan interval) { _interval = interval; }
}
