package org.lorleto.job;

/**
 * Listen to a task.
 * By any means, note that the same Task object can call its listeners at 
 * different time with different arguments.
 */
public interface TaskListener
{
    /**
     * Called when the Task starts.
     * @param task
     */
    void start(Task task);

    /**
     * Called when the Task ends.
     */
    void end(Task task, TaskState state, Throwable throwable);
}
