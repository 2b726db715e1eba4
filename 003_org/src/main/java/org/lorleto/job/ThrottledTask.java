package org.lorleto.job;

import org.lorleto.util.clock.Chronos;
import org.lorleto.util.clock.Timespan;
import org.lorleto.util.config.ConfigHelper;

/**
 * A filter that limits the rate an iteration is done.
 */
public class ThrottledTask
                extends FilteredTask implements CancellableTask
{
    private final long _timeBetweenIterate;

    private volatile boolean _cancelled = false;

    /**
     * Make a task that has a maximum number of iteration per second.
     * @param task
     * @param iterationsPerSecond
     */
    public ThrottledTask(final Task task, final double iterationsPerSecond)
    {
        super(task);
        // Truncated to whole milliseconds: 4 per second gives 250 ms, 3 per second gives 333 ms.
        this._timeBetweenIterate = (long) (1000.0 / iterationsPerSecond);
    }

    public ThrottledTask(Config config)
    {
        this( config.getTask(), config.getIterationDuration() );
    }

    /**
     * Make a task whose iterations last at least the given duration.
     * @param task
     * @param iterationDuration
     */
    public ThrottledTask( final Task task, final Timespan iterationDuration )
    {
        super(task);
        this._timeBetweenIterate = iterationDuration.getDurationInMilliseconds();
    }

    /**
     * Will limit the execution.
     * Note that it doesn't increase the rate of iterations if
     * the iterations take longer than the specified duration.
     */
    public boolean iterate() throws Exception
    {
        Chronos c = new Chronos();

        final boolean res = super.iterate();

        if ( res && !_cancelled ) // no need to wait if there is no next iteration nor if cancelled
        {
            // Sleeps for what remains of the period. A 250 ms period with c.getTotalTime() at 100
            // ms wakes 150 ms later; an over-long iteration gives a past wake-up time and no wait.
            final long wakeUpTime = System.currentTimeMillis() + (_timeBetweenIterate - c.getTotalTime());
            // Loops until the wake-up time, since a timed wait can return early; cancel() notifies
            // to cut it short.
            do
            {
                final long waitDuration = wakeUpTime - System.currentTimeMillis();
                if ( waitDuration > 0 )
                {
                    synchronized ( this )
                    {
                        wait( waitDuration );
                    }
                }
            }
            while( System.currentTimeMillis() < wakeUpTime && !_cancelled );
        }

        // Once cancelled this returns false even after a successful iteration, and start() never
        // clears the flag.
        return ( _cancelled ? false : res ) ;
    }

    /**
     * If this ThrottledTask is waiting, cancel will help quickly cancelling 
     * it instead of holding up the thread for nothing.
     */
    public void cancel()
    {
        _cancelled = true;

        synchronized ( this )
        {
            notifyAll();
        }
    }

    public static class Config
    {
        private Task _task;
        private Timespan _iterationDuration;

        public void setTask( Task task ) { _task = task; }
        public Task getTask() { return ConfigHelper.getRequired( _task ); }

        public void setIterationDuration( Timespan iterationDuration ) { _iterationDuration = iterationDuration; }
        public Timespan getIterationDuration() { return ConfigHelper.getRequired( _iterationDuration ); }
    }

}
