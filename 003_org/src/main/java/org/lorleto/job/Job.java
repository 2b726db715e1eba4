package org.lorleto.job;

import org.lorleto.util.Shutdownable;
import org.lorleto.util.Startable;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.config.ConfigHelper;

/**
 * An execution context for a {@link Task}.
 * see {@link #start}
 * see {@link JobCallback}
 * see {@link JobReport}
 * see {@link JobManager}
 */
public class Job implements Startable, Shutdownable
{
    /**
     * Job-level lifecycle. The four finished values mirror TaskState, while NOT_STARTED, RUNNING
     * and PAUSED exist only here. PAUSED counts as neither running nor finished.
     */
    enum State
    {
        NOT_STARTED,
        RUNNING,
        PAUSED,
        CANCELED,
        COMPLETED,
        ABORTED,
        ERROR
    }

    private final Task _task;
    private final JobCallback _callback;
    private final String _name;
    private boolean _shutdown = false;
    private final long _jobId;

    private State _state = State.NOT_STARTED;
    private JobExecutionContext _jobExecutionContext = null;
    private JobReport _jobReport;

    // ********************************************************************
    // configuration administration
    // ********************************************************************
    public static class Config
    {
        private Task _task;
        private JobCallback _callback;
        private String _name;

        public Task getTask() { return ConfigHelper.getRequired(_task); }
        public void setTask(Task task) { _task = task; }

        public JobCallback getCallback() { return _callback; }
        public void setCallback(JobCallback callback) { _callback = callback; }

        public String getName() { return _name; }
        public void setName(String name) { _name = name; }
    }

    /**
     * The builder class to instanciate a Job.
     * This class helps instanciate a {@link Job} by providing some default values
     * and a way to override each of them.
     */
    public static class Builder
    {
        private final Task _bTask;
        /**
         * -1 marks a job built without an explicit id; it becomes the JobReport id.
         */
        private long _bId = -1;
        private JobCallback _bCallback = null;
        private String _bName = null;

        /**
         * Default constructor, set the {@link Task} to be performed.
         * @param task
         */
        public Builder(final Task task)
        {
            _bTask = task;
        }

        /**
         * Specifies the Id of the {@link Job}.
         * If none is provided, the id is -1.
         * 
         * @param id
         * @return
         */
        public Builder setJobId(final long id)
        {
            _bId = id; return this;
        }
        public Builder setCallback(final JobCallback callback)
        {
            _bCallback = callback; return this;
        }
        public Builder setName(final String name)
        {
            _bName = name; return this;
        }

        Task getTask() { return _bTask; }
        long getId() { return _bId; }
        JobCallback getCallback() { return _bCallback; }
        String getName() { return _bName; }

        public Job build()
        {
            return new Job(this);
        }
    }

    /**
     * Create a new job.
     * see {@link #start}.
     * see {@link JobCallback} on how to get the report for this job.
     * see {@link JobReport}
     * 
     * @param task
     */
    public Job(final Task task)
    {
        // No name, no callback, id -1.
        this(new Builder(task));
    }

    /**
     * Useful to make a tree of Jobs from a given Config.
     * However in general the preferred way to create a job is to use the Job.Builder.
     *
     * @param config
     */
    public Job(final Config config)
    {
        // Callback and name are copied as they are and may be null.
        this(new Builder(config.getTask()).setCallback(config.getCallback()).setName(config.getName()));
    }

    /**
     * Create a new job that will execute the provided {@link Task}.
     * Job are started just like Java Threads (see {@link #start}).
     * You get a report when the Job is completed via a {@link JobCallback}.
     * A Job name could be useful in most cases for monitoring it and find useful information
     * from {@link JobReport}.
     * 
     * @param task the task that this job will performs
     * @param jobName a name helping identify the job when needed
     */
    public Job(final Task task, final String jobName)
    {
        this(new Builder(task).setName(jobName));
    }

    /**
     * Create a new job from the values held by a {@link Builder}.
     *
     * @param builder
     */
    public Job(final Builder builder)
    {
        // Builder values are read once; changing the builder afterwards does not affect this job.
        _task = builder.getTask();
        _name = builder.getName();
        _jobId = builder.getId();
        _callback = builder.getCallback();
    }

    public final Task getTask()
    {
        return _task;
    }

    /**
     * Start the job.
     * The task is executed in a new Thread, named after the job
     * if a name has been given.
     * Note that a Job name could be useful in most cases for monitoring
     * it and find useful information from {@link JobReport}.
     */
    public final synchronized void start()
    {
        // Any state other than NOT_STARTED is rejected, so a job runs at most once, even after it
        // has finished.
        if ( isStarted() )
        {
            throw new IllegalStateException( "Cannot restart a job alread started!" );
        }

        // The report must exist before the context, whose constructor stamps the start time on it
        // and launches the thread.
        _jobReport = new JobReport( _jobId );
        if ( _name == null )
        {
            _jobExecutionContext = new JobExecutionContext( this, _jobReport );
        }
        else
        {
            _jobExecutionContext = new JobExecutionContext( this, _jobReport, _name );
        }
        // The thread is already running here. Its closing call to end() needs this same monitor,
        // so it cannot overwrite the state before RUNNING is set.
        _state = State.RUNNING;
    }

    /**
     * Check if the job is running or not.
     * 
     * @return true if the job is running, false otherwise
     */
    public final synchronized boolean isRunning()
    {
        return _state == State.RUNNING;
    }

    /**
     * Check if a job is paused or not.
     * A paused job can be resumed, a canceled job can no longer be used
     * in any way.
     * 
     * @return true if the job is paused, false otherwise
     */
    public final synchronized boolean isPaused()
    {
        return _state == State.PAUSED;
    }

    /**
     * Check if the job has been started already.
     * 
     * @return true if the job has been started, false otherwise
     */
    public final synchronized boolean isStarted()
    {
        return _state != State.NOT_STARTED;
    }

    /**
     * Check if a job is finished.
     * This is the same as checking if the job is not running and
     * was already started.
     * 
     * @return true if the job is not running anymore, false otherwise
     */
    public final synchronized boolean isFinished()
    {
        return _state == State.ABORTED || _state == State.CANCELED || _state ==  State.COMPLETED || _state == State.ERROR;
    }

    /**
     * Return the start time of the Job.
     * A job must have been started first.
     * 
     * @return the start time of the Job in ms
     */
    public final synchronized long getStartTime()
    {
        if ( !isStarted() )
        {
            throw new IllegalStateException( "Job has not been started!" );
        }

        return _jobReport.getStartTime();
    }

    /**
     * Return the number of iterations this Job has executed.
     * This is the same as the number the number as in 
     * {@link JobReport#getNbIterations()}.
     * 
     * @return the number of iterations completed by this Job
     */
    public final synchronized int getNbIterationsCompleted()
    {
        if ( !isStarted() )
        {
            throw new IllegalStateException( "Job has not been started!" );
        }

        return _jobReport.getNbIterations();
    }

    /**
     * Cancel the Job.
     * this will set the state of the job to canceled as soon as the underlying
     * task reaches an end() state and that end() has been notified to it.
     * this might not be completely atomic, so if you started two iterations 
     * you may end up with a third one. However once cancelled the job is 
     * gone and cannot be resumed. You still can call {@link #waitForJob(long)} and
     * get the report to get information about this job.
     * 
     * @throws IllegalStateException if the job is not running
     */
    public final synchronized void cancelJob() throws IllegalStateException
    {
        // Checking for RUNNING or PAUSED also guarantees _jobExecutionContext is set, since end()
        // clears it while moving to a finished state.
        if ( _state != State.RUNNING && _state != State.PAUSED )
        {
            throw new IllegalStateException( "Job must be running to cancel it! (state was " + _state + ")" );
        }

        // This only sets flags and wakes the thread; the state turns CANCELED later, when the
        // thread calls end().
        _jobExecutionContext.cancel();
    }

    /**
     * Abort this Job.
     * A job is aborted once the Task does not iterate anymore.
     * The difference with cancel is just semantics: a job could potentially
     * pick up new things to do during the job lifetime (think about a continuous 
     * jobs such as an HTTP server). An aborted job cannot be resumed. 
     * The message here is : when you cancel a {@link Job} you mean it.
     * 
     * @throws IllegalStateException if the job is not running
     */
    public final synchronized void abortJob() throws IllegalStateException
    {
        if ( _state != State.RUNNING && _state != State.PAUSED )
        {
            throw new IllegalStateException( "Job must be running to abort it! (state was " + _state + ")" );
        }

        // The state turns ABORTED only when the thread reaches end().
        _jobExecutionContext.abort();
    }

    /**
     * Suspend the Job until resumeJob() is called.
     * 
     * @throws IllegalStateException if the job is not running
     */
    public final synchronized void pauseJob() throws IllegalStateException
    {
        // Pausing twice is a no-op rather than an error.
        if ( _state == State.PAUSED )
        {
            return;
        }
        else if ( _state == State.RUNNING )
        {
            // The thread checks the pause flag only after the current iteration returns, so that
            // iteration still completes.
            _jobExecutionContext.pause();
            _state = State.PAUSED;
        }
        else
        {
            throw new IllegalStateException( "Job must be running to pause it! (state was " + _state + ")" );
        }
    }

    /**
     * Resume the Job.
     * Just as the cancellation is not totally atomic, the resuming
     * has it own non-atomic-ness.
     * 
     * @throws IllegalStateException if the job is not paused
     */
    public final synchronized void resumeJob() throws IllegalStateException
    {
        // Resuming a running job is a no-op.
        if ( _state == State.RUNNING )
        {
            return;
        }
        else if ( _state == State.PAUSED )
        {
            // unpause notifies the thread parked between iterations.
            _jobExecutionContext.unpause();
            _state = State.RUNNING;
        }
        else
        {
            throw new IllegalStateException( "Job must be running and paused to resume it! (state was " + _state + ")" );
        }
    }

    /**
     * Waits forever for the job to return.
     * You should check the {@link JobReport} in the {@link JobCallback} associated to
     * this job after calling this method.
     * 
     * @throws IllegalStateException if the job has not been started
     * @throws InterruptedException if interrupted
     */
    public final synchronized void waitForJob() throws IllegalStateException, InterruptedException
    {
        if ( !isStarted() )
        {
            throw new IllegalStateException( "Job has not been started!" );
        }

        while ( _state == State.RUNNING || _state == State.PAUSED )
        {
            // The loop guards against spurious wakeups; end() calls notifyAll once a finished
            // state is set.
            wait();
        }
    }

    /**
     * Waits for the Job for a given time.
     * You should check the {@link JobReport} in the {@link JobCallback} associated to
     * this job after calling this method.
     * 
     * @param timeout
     * @return true if the Job has returned, false otherwise
     * @throws IllegalStateException if the job has not been started
     * @throws InterruptedException if interrupted
     */
    public final synchronized boolean waitForJob( final long timeout ) throws IllegalStateException, InterruptedException
    {
        if ( !isStarted() )
        {
            throw new IllegalStateException( "Job has not been started!" );
        }

        if ( _state == State.RUNNING || _state ==  State.PAUSED )
        {
            // A single wait: it may return before the timeout on any notify, and a timeout of 0
            // waits until notified.
            wait( timeout );
        }

        // This reports the state after the wait rather than whether the wait timed out.
        return _state != State.RUNNING && _state != State.PAUSED;
    }

    /**
     * Return the {@link JobReport}.
     * This is the same instance as the JobReport given to the {@link JobCallback}.
     * 
     * @return
     * @throws IllegalStateException if the job has not finished running
     */
    public final synchronized JobReport getJobReport()
    {
        // Before start the report is null, and while running it is still being filled, so both
        // cases are rejected.
        if ( _state !=  State.COMPLETED && _state !=  State.ABORTED && _state != State.CANCELED && _state != State.ERROR )
        {
            throw new IllegalStateException( "Job is still running or has not been started! (state was " + _state + ")" );
        }

        return _jobReport;
    }

    /**
     * Callback method, called by Job Threads when a JobExecutionContext is ending.
     * @param state end state of the job execution context
     */
    final synchronized void end( final TaskState state )
    {
        // Cleared first. Every finished state makes the RUNNING/PAUSED checks fail, so nothing
        // reaches the null context.
        _jobExecutionContext = null;
        switch( state )
        {
        case ABORTED : _state = State.ABORTED; break;
        case CANCELED : _state = State.CANCELED; break;
        case COMPLETED : _state = State.COMPLETED; break;
        case ERROR : _state = State.ERROR; break;

        default :
            // TaskState has only the four values above, so this branch is not reached for a
            // non-null state.
            throw new RuntimeException( "unknown state " + state );
        }
        _jobReport.setState( state );
        // Wakes every waitForJob caller; they see the new state once this method releases the
        // monitor.
        notifyAll();

        if ( _callback != null )
        {
            // The callback runs on the job thread while this job's monitor is held, so other
            // synchronized calls on this job block until it returns.
            _callback.jobHasFinished( _jobReport );
        }
    }

    /**
     * Put the job in shutdown mode and cancel it if it is running or paused.
     */
    public void shutdown()
    {
        // A second shutdown throws even if the job already finished.
        if ( _shutdown )
        {
            throw new IllegalStateException( "Job [" + _name + "] is in shutdown mode!" );
        }
        _shutdown = true;
        // A job never started is only flagged; a finished one is left as is.
        synchronized ( this )
        {
            if ( isRunning() || isPaused() )
            {
                cancelJob();
            }
        }
    }

    /**
     * Wait for a job in shutdown mode to finish (see {@link #waitForJob()}).
     */
    public void waitForShutdown() throws InterruptedException, IllegalStateException
    {
        if ( !_shutdown )
        {
            throw new IllegalStateException( "Job [" + _name + "] is NOT in shutdown mode!" );
        }

        // A job that was never started has nothing to wait for, so this returns at once.
        if ( isStarted() )
        {
            waitForJob();
        }
    }

    /**
     * Wait for a job in shutdown mode to finish within the given time (see {@link #waitForJob(long)}).
     */
    public void waitForShutdown( long timeout ) throws InterruptedException, IllegalStateException, TimeOutException
    {
        if ( !_shutdown )
        {
            throw new IllegalStateException( "Job is NOT in shutdown mode!" );
        }
        if ( isStarted() )
        {
            // Throws only when the job is still RUNNING or PAUSED after the wait.
            if ( !waitForJob( timeout ) )
            {
                throw new TimeOutException( "Job [" + _name + "] didn't shutdown within timeout (" + timeout + "ms)" );
            }
        }
    }
}
