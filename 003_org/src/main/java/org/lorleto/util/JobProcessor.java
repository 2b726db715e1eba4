package org.lorleto.util;

/**
 * Worker thread fed by a JobManager. init must be called before start, because run uses the
 * manager without a null check.
 */
public abstract class JobProcessor extends Thread
{
  private JobManager _jobMgr;
  private boolean    _shutdown = false;

  protected JobProcessor()
  {
    super();
  }

  final void init(JobManager jobMgr)
  {
    _jobMgr = jobMgr;
  }

  /**
   * Main loop: call abstract processJob and handle return/exception.
   * Result/exception is sent to JobManager.
   */
  public final void run()
  {
    while(!_shutdown)
    {
      // 1) get job to process (will exit loop if interrupted)
      // will exit if job is null (this is a shutdown)
      Object job = null;
      // An interrupt leaves job null, so it ends the loop the same way a shutdown does.
      try{ job = _jobMgr.getJob(); }
      catch(InterruptedException ex){}
      if(job==null) break;
      
      try{
        // 2) process job
        processJob(job);
        // 3) return job to manager (so it knows this job as either been
        // completed successfully, or it should be retried)
        _jobMgr.jobCompleted(job);
      }
      catch(Throwable th)
      {
        // Any Throwable from processJob or from jobCompleted is reported here. The loop then
        // carries on with the next job.
        _jobMgr.jobAborted(job, th);
      }
    }
    // Reached once the loop ends, whether by the flag, a null job or an interrupt.
    _jobMgr.terminated(this);
  }

  /**
   * Only sets the flag. A thread blocked in getJob keeps waiting until getJob returns.
   */
  final void shutdown()
  {
    _shutdown = true;
  }

  /**
   * Process job.
   * Warning: throwing an exception will cause the job to be 
   * reported as aborted to the JobManager.
   * You should do that ONLY if there's a chance the job's processing
   * may succeed later. If you suspect the job itself is bogus and thus
   * will systematically throw exceptions, handle the exception
   * internally.
   */
  protected abstract void processJob(Object job) throws Exception;
}
