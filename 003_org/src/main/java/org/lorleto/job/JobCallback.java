package org.lorleto.job;

/**
 * A callback that will be called when a Job is finished.
 * see {@link Job}
 */
public interface JobCallback
{
    /**
     * Method called when a job is finished.
     * 
     * @param jobReport the report for the job
     */
    void jobHasFinished( JobReport jobReport );
}
