package org.lorleto.job;

/**
 * The context that executes the job as a Java Thread.
 */
class JobExecutionContext extends Thread
{
    private final Task _task;
    private final Job _job;
    private final JobReport _jobReport;
    private volatile boolean _canceled = false;
    private volatile boolean _paused = false;
    private volatile boolean _aborted = false;

    JobExecutionContext(final Job job, final JobReport jobReport, final String name)
    {
        super(name);
        _job = job;
        _task = _job.getTask();
        _jobReport = jobReport;
        _jobReport.setStartTime(System.currentTimeMillis());
        // The thread starts from the constructor, so every field and the start time are set first.
        start();
    }

    JobExecutionContext(final Job job, final JobReport jobReport)
    {
        _job = job;
        _task = _job.getTask();
        _jobReport = jobReport;
        _jobReport.setStartTime(System.currentTimeMillis());
        start();
    }

    /**
     * Cancel the running operation.
     * This will set a flag that will cancel the task as soon as possible.
     * It may not necessarily cancel the first task running (see {@link CancellableTask}).
     */
    void cancel()
    {
        _canceled = true;
        // Only the outermost task is checked; a CancellableTask wrapped inside another filter is
        // not reached here.
        if ( _task instanceof CancellableTask )
        {
            ( (CancellableTask) _task).cancel();
        }
        synchronized ( this )
        {
            // Wakes the thread if it is parked in the pause loop, so a paused job can still be
            // cancelled.
            notify();
        }
    }

    /**
     * Set a flag to pause the running operation.
     */
    void pause()
    {
        // No notify is needed: the thread reads this flag only between iterations.
        _paused = true;
    }

    /**
     * Set a flag to abort the running operation.
     * This will set a flag that will stop the task as soon as possible. 
     * It may not necessarily stop the first task running (see {@link CancellableTask}).
     */
    void abort()
    {
        _aborted = true;
        if ( _task instanceof CancellableTask )
        {
            ( (CancellableTask) _task).cancel();
        }
        synchronized ( this )
        {
            notify();
        }
    }

    /**
     * Set a flag to unpause the running operation.
     */
    void unpause()
    {
        _paused = false;
        synchronized ( this )
        {
            notify();
        }
    }

    /**
     * Run the task: start it, iterate until it is finished, canceled or aborted,
     * then end it and notify the job.
     */
    public final void run()
    {
        TaskState endState = TaskState.ERROR;
        Throwable throwable = null;
        try
        {
            _task.start();

            // Cancel and abort are checked before each iterate(), pause only after one.
            while ( !_canceled && !_aborted && _task.iterate() )
            {
                // Counts only iterations that returned true: a list of 3 actions reports 3, not 4.
                _jobReport.incrementIteration();
                synchronized ( this )
                {
                    while ( _paused && !_canceled && !_aborted )
                    {
                        try
                        {
                            wait();
                        }
                        catch ( InterruptedException e )
                        {
                            // ignore!
                        }
                    }
                }
            }

            // If both cancel and abort were requested, CANCELED wins.
            if ( _canceled )
            {
                endState = TaskState.CANCELED;
            }
            else if ( _aborted )
            {
                endState = TaskState.ABORTED;
            }
            else
            {
                endState = TaskState.COMPLETED;
            }
        }
        catch ( Throwable th )
        {
            _jobReport.setThrowable( th );
            endState = TaskState.ERROR;
            throwable = th;
        }
        finally
        {
            try
            {
                // end() runs even when start() threw. An exception from end() replaces the
                // recorded throwable and forces ERROR.
                _task.end( endState, throwable );
            }
            catch ( Throwable th )
            {
                _jobReport.setThrowable( th );
                endState = TaskState.ERROR;
            }
        }

        _jobReport.setEndTime( System.currentTimeMillis() );

        // notify the job that it is finished!
        _job.end( endState );
    }



}
