/*
 * Wraps a Runnable and records how long it ran, in wall-clock milliseconds. The time is set in
 * finally, so it is recorded even when the task throws. getRunTime() returns 0 until run() has
 * finished once.
 */
package org.lorleto.util.thread;

public class TimedRunnable implements Runnable
{
    private final Runnable _runnable;
    private long _runTime;

    public TimedRunnable(Runnable runnable)
    {
        _runnable = runnable;
    }

    public Runnable getRunnable()
    {
        return _runnable;
    }

    public long getRunTime()
    {
        return _runTime;
    }

    public final void run()
    {
        long before = System.currentTimeMillis();
        try
        {
            _runnable.run();
        }
        finally
        {
            _runTime = System.currentTimeMillis() - before;
        }
    }
}
