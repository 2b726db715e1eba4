package org.lorleto.job;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A Job manager to perform asynchronous operations and keep
 * track of them, potentially cancel them, etc.
 */
public class JobManager
{
    /**
     * Numbers every job filed here; generated ids of startJob(Task) and createJob(Task) end with it.
     */
    private int _jobCounter = 0;

    private Map<String, Job> _jobs = new HashMap<String, Job>();

    /**
     * Start a new job.
     * The job id will be generated from the timestamp and an internal counter (jobCounter).
     * You better not mix {@link #startJob(Task)} and {@link #startJob(Task, String)} as you
     * could have a {@link JobIdAlreadyUsedException}
     * 
     * @param task the task to execute
     * @return the newly created job related to this task
     */
    public synchronized Job startJob( final Task task )
    {
        // build a good id, assuming the only calls to startJob come from this method
        String id = String.valueOf( System.currentTimeMillis() ) + "_" + String.valueOf( _jobCounter );
        // Generated ids skip the duplicate check, so a caller-chosen id of the same form can be
        // overwritten.
        return startJobNoCheck( task, id );
    }

    /**
     * Start a new job.
     * You better not mix {@link #startJob(Task)} and {@link #startJob(Task, String)}
     * as you could have a {@link JobIdAlreadyUsedException}.
     * 
     * @param task
     * @param jobId
     * @return the newly created job
     * @throws JobIdAlreadyUsedException
     */
    public synchronized Job startJob( final Task task, final String jobId ) throws JobIdAlreadyUsedException
    {
        // check if another Job as taken that same id already
        if ( _jobs.get( jobId ) != null )
        {
            // The duplicate check and the put happen under the same monitor, so two callers cannot
            // claim one id.
            throw new JobIdAlreadyUsedException( jobId );
        }

        return startJobNoCheck( task, jobId );
    }

    /**
     * Create a new job.
     * You should {@link Job#start} a Job after having created it.
     * The Job id will be generated from the timestamp and an internal counter (jobCounter).
     * You better not mix {@link #createJob(Task)} and {@link #createJob(Task, String)} as you
     * could have a {@link JobIdAlreadyUsedException}.
     *
     * @param task
     * @return
     */
    public synchronized Job createJob( final Task task )
    {
        // Ids look like "<millis>_<counter>", e.g. "123_4". The counter keeps ids distinct when
        // two jobs get the same millisecond.
        String id = String.valueOf( System.currentTimeMillis() ) + "_" + String.valueOf( _jobCounter );
        return createJobNoCheck( task, id );
    }

    /**
     * Create a new job.
     * You should {@link Job#start} a Job after having created it.
     * You better not mix {@link #createJob(Task)} and {@link #createJob(Task, String)} as you
     * could have a {@link JobIdAlreadyUsedException}.
     *
     * @param task the task to execute
     * @param jobId the id for the job
     * @return the newly created job
     * @exception JobIdAlreadyUsedException
     */
    public synchronized Job createJob( final Task task, final String jobId ) throws JobIdAlreadyUsedException
    {
        // check if another Job as taken that same id already
        if ( _jobs.get( jobId ) != null )
        {
            throw new JobIdAlreadyUsedException( jobId );
        }

        return createJobNoCheck( task, jobId );
    }

    private Job startJobNoCheck( final Task task, final String jobId )
    {
        // Registered before starting, so the job can be found by id while it runs.
        Job job = createJobNoCheck( task, jobId );

        // do start it right away
        job.start();
        return job;
    }

    private Job createJobNoCheck( final Task task, final String jobId )
    {

        // The Job gets the counter as its numeric id, the number a generated map key ends with.
        Job job = new Job.Builder( task ).setJobId( getNextCounter() ).build();
        // add the Job
        _jobs.put( jobId, job );
        return job;
    }

    /**
     * Return the Job related to a given jobId.
     * @param jobId
     * @return the job
     * @exception JobNotFoundException if no job has that id
     */
    public synchronized Job getJob( final String jobId ) throws JobNotFoundException
    {
        Job job = _jobs.get( jobId );
        if ( job == null )
        {
            throw new JobNotFoundException( jobId );
        }
        return job;
    }

    /**
     * Remove that job.
     * Useful after a while so that terminated job are not kept in memory.
     * get() will not be able to provide the Job afterwards.
     * 
     * @param jobId
     * @return the removed Job or null
     */
    public synchronized Job removeJob( final String jobId )
    {
        // Returns null when the id is unknown; the job itself is not cancelled.
        return _jobs.remove( jobId );
    }

    /**
     * Remove that job.
     * Useful after a while so that terminated job are not kept in memory.
     * get() will not be able to provide the Job afterwards.
     * 
     * @param job the Job to be removed
     */
    public synchronized void removeJob( final Job job )
    {
        // Compares by identity and removes the first matching entry only.
        Iterator iter = _jobs.keySet().iterator();
        while ( iter.hasNext() )
        {
            String id = (String) iter.next();
            Job j = _jobs.get( id );
            if ( j == job )
            {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Return an iterator over the currently managed jobs.
     * @return
     */
    public synchronized Iterator getJobs()
    {
        // The iterator reads a snapshot of the jobs through a read-only view, and remove()
        // on it throws UnsupportedOperationException.
        return Collections.unmodifiableCollection( new ArrayList<Job>( _jobs.values() ) ).iterator();
    }

    /**
     * Return an incremented counter for job ids generation.
     * @return
     */
    private synchronized int getNextCounter()
    {
        // Post-increment, so the first generated id ends in _0.
        return _jobCounter ++;
    }
}
