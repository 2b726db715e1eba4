package org.lorleto.util;

import java.util.HashSet;

import org.lorleto.log.Log;

/**
 * The job manager is responsible for managing job processors.
 * The job manager uses a thread accessed queue to hold all the jobs.
 * Jobs can be added to the queue with the processJob method.
 * Job processors are running in a separate thread and are retrieving jobs
 * from the queue.
 * A new job processor is started for each added job until the maximum number of job processors is reached.
 * The job manager can optionally expire job processor when no jobs have been processed recently.
 *
 */

public class JobManager implements Shutdownable
{
	/** The JobManager component role */
	public static final String ROLE = "org.lorleto.util.JobManager";
	
	public static final Log log = Log.getLog(ROLE);
	
	private final JobQueue _queue;
	
	private final JobProcessorFactory _factory;
	
	private final HashSet<JobProcessor> _jobProcessors;
	
	private final int _nbThreads;
	
	// Number of milliseconds a job processor waits for a job before expiring; 0 disables expiration.
	private final long _expirationDelay;
	
	private boolean _shutdown = false;
	
	private JobAbortedListener _jobAbortedListener = null;
	
	// true if the job manager can spawn a new thread, if the hashset is not full
	private boolean _canGrow;

	// number of jobs with successful completion
	private int _nbJobsCompleted = 0;
	
	// number of jobs aborted due to processing error
	private int _nbJobsAborted = 0;
	
    // max number of pending jobs 
    private int _maxPendingJobs = 0;
	
	/**
	 * Constructor
	 * @param factory the factory to create the processors
	 * @param nbThreads the maximal number of job processors.
	 */
	public JobManager(JobProcessorFactory factory, int nbThreads)
	{
		this(factory, nbThreads, 0L);
	}
	
	/**
	 * Constructor
	 * @param factory the factory to create the processors
	 * @param nbThreads the maximal number of job processors.
	 * @param expirationDelay the number of milliseconds that a thread can stay Idle before being expired.
	 */
	public JobManager(JobProcessorFactory factory, int nbThreads, long expirationDelay) {
		_queue = new JobQueue();
		_factory = factory;
		_nbThreads = nbThreads;
		_jobProcessors = new HashSet<JobProcessor>(nbThreads);
		_expirationDelay = expirationDelay;
		// Starts false when nbThreads is 0 or less. After that it is only set in processJob and
		// terminated.
		_canGrow = _jobProcessors.size() < _nbThreads;		
	}
	
	/**
	 * Add a job to the processing queue.
	 * The job manager creates one more job processor if the max number
	 * of threads has not been reached.
	 * @param job the Job to process
	 */
	public void processJob(Object job) {
		// The job is queued before taking the monitor, so a running processor may take it before a
		// new one is started. size is the value putJob returns, and the recorded maximum is
		// tracked from it.
		int size = _queue.putJob(job);
		synchronized(this) {
            _maxPendingJobs = Math.max(_maxPendingJobs, size);
			// Do we need to start a new thread?
			if (_canGrow) {
				// A new processor is started whenever the limit allows, even if an idle one could
				// take the job.
				JobProcessor jp = _factory.createJobProcessor();
				jp.init(this);
				_jobProcessors.add(jp);
				// The flag is updated before start so the next caller sees the new count.
				_canGrow = _jobProcessors.size() < _nbThreads;
				// Started while holding the monitor. A new processor calling back jobCompleted or
				// terminated blocks until processJob returns.
				jp.start();
			}		
		}
	}
	
	/*
	 * This method is called by the job processor to get the next job to process.
	 * @return a job, or if the job queue is empty and the job processor wants to expire, null
	 * @throws InterruptedException if the thread has to finish
	 */
	protected Object getJob()
		throws InterruptedException {
		// A timed out wait returns null so that the job processor can expire.
		if (_expirationDelay > 0L) {
			// With a delay, a wait that times out returns null so the processor can expire. With
			// 0, getJob blocks, and processors do not expire.
			try {
				return _queue.getJob(_expirationDelay);
			}
			catch (TimeOutException ex) {
				return null;
			}
		}
		return _queue.getJob();
	}
	

	/**
	 * This method is called by the job processor to report that it has completed a job.
	 * @param job the completed job
	 */
	protected void jobCompleted(Object job) {
		synchronized (this) {
			_nbJobsCompleted++;
		}
	}
	
	/**
	 * Called when the job could not be processed.
	 * @param job the job to process
	 * @param th the failure cause
	 */
	protected void jobAborted(Object job, Throwable th) {
		JobAbortedListener listener = null;
		// We synchronize the listener in case it is changed while it is in use
		synchronized (this) {
			_nbJobsAborted = _nbJobsAborted + 1;
			// The listener is called after the monitor is released, so a slow or re-entrant
			// listener does not block the other processors.
			listener = _jobAbortedListener;
		}
		if (listener != null) {
			try {
				listener.jobAborted(job, th);
			}
			catch (Throwable cause) {
				log.error("unexpected error in jobAborted", cause);
			}
		}
	}
	
	protected synchronized void terminated(JobProcessor jp) {
		_factory.destroyJobProcessor(jp);
		// Removing a processor frees a slot. The next processJob then starts a replacement, for
		// example after an expiration.
		_jobProcessors.remove(jp);
		_canGrow = true;
		if (_shutdown) {
			// Only waitForShutdown waits on this monitor, so a notify is needed only after
			// shutdown.
			notifyAll();
		}
	}
	
	/**
	 * Wait for the processing queue to be empty.
	 * @throws InterruptedException if the thread is interrupted
	 */
	public void waitForEmptyQueue() throws InterruptedException {
		_queue.waitForEmptyQueue();
	}
	
	/**
	 * Set a job aborted listener
	 * @param listener the listener, or null if no listener is to be called back
	 */
	public synchronized void setJobAbortedListener(JobAbortedListener listener) {
		_jobAbortedListener = listener;
	}
	
	/**
	 * Define a job queue monitor.
	 * @param target the target number of jobs. Used as a divisor, and must be > 0.
	 * @param minimumPct the minimum of the queue monitor, relative to the target
	 * @param maximumPct the maximum of the queue monitor, relative to the target
	 * @param monitor the monitor to use, or null to reset monitoring
	 * @exception IllegalArgumentException if the arguments are incompatible
	 * 
	 */
	public void setJobQueueMonitor(int target, int minimumPct, int maximumPct, JobQueueMonitor monitor) 
		throws IllegalArgumentException {
		_queue.setJobQueueMonitor(target, minimumPct, maximumPct, monitor);
	}

	/**
	 * Define a job queue monitor defined by absolute values.
	 * @param minimum the minimum number of jobs of the queue monitor
	 * @param maximum the maximum number of jobs of the queue monitor
	 * @param monitor the monitor to use, or null to reset monitoring
	 * @exception IllegalArgumentException if the arguments are incompatible
	 * 
	 */
	public void setJobQueueMonitor(int minimum, int maximum, JobQueueMonitor monitor) 
		throws IllegalArgumentException {
		_queue.setJobQueueMonitor(minimum, maximum, monitor);
	}
	
	/*
	 * Reset the job queue monitor, or initialize it with valid default parameters
	 */
	public void resetJobQueueMonitor() {
		_queue.resetJobQueueMonitor();
	}
	
	/**
	 * @return the number of pending jobs
	 */
	public int getNbPendingJobs() {
		return _queue.getSize();
	}
	
	/**
	 * Removes all the jobs from the queue.
	 * Note that currently executing jobs are still completing.
	 */
	public void clear() {
		// Only pending jobs are removed. Jobs already taken by a processor run to completion.
		_queue.clear();
	}
	
	/**
	 * @return the number of jobs successfuly completed. 
	 */
	public synchronized int getNbJobsCompleted() {
		return _nbJobsCompleted;
	}

	/**
	 * @return the number of jobs aborted due to processing error
	 */
	public synchronized int getNbJobsAborted() {
		return _nbJobsAborted;
	}
	
	/**
	 * @return the maximum number of pending jobs recorded.
	 */
	public synchronized int getMaxNbPendingJobs() {
		return _maxPendingJobs;
	}
	
	/**
	 * Indicate to the JobProcessors to stop by shutting down the job queue.
     */	
	public synchronized void shutdown() {
		// Idempotent: the queue is shut down only once.
		if (!_shutdown) {
			_shutdown = true;
			_queue.shutdown();
		}
	}
	
	@Override
	public synchronized void waitForShutdown() throws InterruptedException, IllegalStateException {
		if (!_shutdown) {
			// Throws rather than waiting for processors that have not been told to stop.
			throw new IllegalStateException("Call shutdown first!");
		}
		while (_jobProcessors.size() > 0) {
			// wait() releases the monitor so that terminated can run. The loop guards against
			// spurious wakeups.
			wait();
		}
	}

	@Override
	public synchronized void waitForShutdown(long timeout)
			throws InterruptedException, IllegalStateException,
			TimeOutException {
		if (!_shutdown) {
			throw new IllegalStateException("Call shutdown first!");
		}
		// The deadline is computed once, so repeated wakeups do not stretch the total wait beyond
		// timeout milliseconds.
		long endTime = System.currentTimeMillis() + timeout;
		while (_jobProcessors.size() > 0) {
			Utils.wait(this, endTime);
		}
	}

}
