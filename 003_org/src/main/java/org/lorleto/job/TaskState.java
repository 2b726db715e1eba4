package org.lorleto.job;

/**
 * Represents the final state of a task execution.
 * 
 *  - ABORTED means the task has been stopped because it was asked to be so, there 
 *  was not any errors. However the task did not reach its end.
 *  
 *  - CANCELED means the task has been stopped because it was asked to so. The 
 *  cancellation is considered to be final (as opposed to ABORTED).
 *  
 *  - COMPLETED means that the task went through all the process without throwing.
 *  
 *  - ERROR means that the task threw an exception.
 */
public enum TaskState
{
    /**
     * Job.end maps each value one-to-one to its own State; a new value here would hit its default
     * branch.
     */
    CANCELED, COMPLETED, ABORTED, ERROR
}
