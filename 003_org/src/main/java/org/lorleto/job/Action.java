package org.lorleto.job;

/**
 * An action to be executed.
 * In general, there are many ways to solve this problem: jobs, 
 * threads, tasks, etc. Still this is a good interface. By the way
 * the classes that implement this interface must ensure to terminate
 * in a reasonable amount of time, or the context executing it 
 * will wait forever.
 */
public interface Action
{
    /**
     * Execute an action.
     * 
     * @exception Exception if an error occurs while executing the action.
     */
    void execute() throws Exception;
}
