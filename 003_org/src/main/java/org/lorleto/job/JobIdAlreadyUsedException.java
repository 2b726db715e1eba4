package org.lorleto.job;

/**
 * Exception thrown when trying to use a job id
 * that is already in use.
 */
@SuppressWarnings("serial")
public class JobIdAlreadyUsedException extends Exception
{
    public JobIdAlreadyUsedException()
    {
        // nothing
    }


    /**
     * JobManager passes the conflicting job id as the message.
     */
    public JobIdAlreadyUsedException(final String msg)
    {
        super(msg);
    }
}
