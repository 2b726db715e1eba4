package org.lorleto.job;

/**
 * A generic class that will perform some operations in a Thread and provide a report.
 * see {@link Job}
 */
public interface Task
{
    /**
     * Start the task.
     * One way to see it from the outside : the first iteration.
     *
     * @throws Exception if an error occurs
     */
    void start() throws Exception;

    /**
     * Execute an iteration of the task.
     * the boolean returned is false if nothing
     * more should be done.
     * 
     * @return true if the task is not finished, false otherwise
     * @throws Exception if an error occurs
     */
    boolean iterate() throws Exception;

    /**
     * Final state of the task.
     * When run by a {@link Job}, this method is called even if start()
     * threw an exception.
     *
     * @throws Exception if an error occurs
     */
    void end( TaskState state, Throwable throwable ) throws Exception;
}
