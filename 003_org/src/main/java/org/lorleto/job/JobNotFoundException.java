package org.lorleto.job;

/**
 * Exception thrown when trying to access an unknown job.
 */
@SuppressWarnings("serial")
public class JobNotFoundException extends Exception
{
    /**
     * Default constructor.
     */
    public JobNotFoundException()
    {
        // nothing
    }

    /**
     * Constructor with a message.
     * @param msg
     */
    public JobNotFoundException(final String msg)
    {
        // JobManager.getJob passes the missing job id as the message.
        super(msg);
    }
}
