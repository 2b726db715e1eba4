package org.lorleto.util;

/**
 * Notify when a job was aborted due to an error
 */

public interface JobAbortedListener
{
	/**
	 * This method is called by jobmanagers when a job is aborted due to an error
	 * @param job the job
	 * @param reason the exception
	 */
	public void jobAborted(Object job, Throwable reason);
}
