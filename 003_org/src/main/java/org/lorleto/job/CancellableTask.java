package org.lorleto.job;

/**
 * A class that can be cancelled.
 * A use case is one of the Filter: for instance you have a very long
 * and intensive task running, you don't want it to run for ever, 
 * so you decorate it with a ThrottledTask. The thing is, when you ask
 * for the Task to cancel you can't just use Thread.sleep, because 
 * it will basically block an additional thread for some seconds.
 * Instead you use a CancellableTask and just cancel().
 */
public interface CancellableTask
{
    /**
     * Cancel the actual task.
     * 
     * A task may or may not not choose to implement this interface.
     * <b>this should happen fast, because it will be called for instance
     * when a job is canceled</b>
     */
    void cancel();
}
