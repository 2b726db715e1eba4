package org.lorleto.job;

/**
 * Job report, carrying information from execution.
 * You are not supposed to instantiate a {@link JobReport}, its construction is provided by
 * a {@link Job} instance.
 */
public class JobReport
{
    /**
     * Null until the job ends, so every isJob... method returns false before that.
     */
    private TaskState _state;
    private long _startTime;
    /**
     * Zero until the job ends, so getDuration() is negative while it runs.
     */
    private long _endTime;
    /**
     * Accessed under synchronization because the job thread increments it while others read it.
     */
    private int _nbIterations = 0;
    private Throwable _throwable = null;
    private final long _jobId;

    /**
     * Get the number of iterations completed by the underlying task.
     * 
     * @return
     */
    public synchronized int getNbIterations() { return _nbIterations; }

    /**
     * Get the start time (ms) for the job.
     * 
     * @return
     */
    public long getStartTime() { return _startTime; }
    /**
     * Get the end time (ms) for the job.
     * 
     * @return
     */
    public long getEndTime() { return _endTime; }
    /**
     * Get the duration of the job (ms).
     * 
     * @return
     */
    public long getDuration() { return _endTime - _startTime; }

    /**
     * -1 when the job was built without an explicit id.
     */
    public long getJobId() { return _jobId; }

    /**
     * Job is aborted, there was no error but it is not completely done.
     * @return
     */
    public boolean isJobAborted() { return _state == TaskState.ABORTED; }
    /**
     * The job is in error.
     * @return
     */
    public boolean isJobInError() { return _state == TaskState.ERROR; }
    /**
     * The job is completed, nothing stayed to be done (this is the only state 
     * where remaining task can be looked at, otherwise this is an arbitrary snapshot).
     * @return
     */
    public boolean isJobCompleted() { return _state == TaskState.COMPLETED; }
    /**
     * The job is canceled.
     * @return
     */
    public boolean isJobCanceled() { return _state == TaskState.CANCELED; }

    public Throwable getThrowable() { return _throwable; }

    JobReport( final long jobId ) { _jobId = jobId; }

    void setStartTime( long time ) { _startTime = time; }
    void setEndTime( long time ) { _endTime = time; }
    synchronized void incrementIteration() { _nbIterations ++; }
    void setState( TaskState state ) { _state = state; }
    /**
     * Keeps only the last throwable: one from end() replaces one from start() or iterate().
     */
    void setThrowable( Throwable throwable ) { _throwable = throwable; }
}
