package org.lorleto.job;

/**
 * A generic filter for Tasks.
 */
public class FilteredTask implements Task
{
    /**
     * The task to perform.
     */
    protected Task _task;

    /**
     * Make a filtered task.
     * 
     * @param task the task to perform.
     */
    public FilteredTask(final Task task) { _task = task; }

    /**
     * Start the task.
     *
     * @throws Exception if an error occurs.
     */
    public void start() throws Exception { _task.start(); }

    /**
     * Execute an iteration.
     *
     * @return true if the task is not finished, false otherwise
     * @throws Exception if an error occurs
     */
    public boolean iterate() throws Exception
    {
        return _task.iterate();
    }

    public void end( TaskState state, Throwable throwable ) throws Exception
    {
        _task.end( state, throwable );
    }

    public Task getFilteredTask() { return _task; }

    /**
     * Return the innermost Task, without any filter.
     * @param task
     * @return
     */
    public static Task unfilter( final Task task )
    {
        // A null task comes back as null; nested filters are peeled until the first non-filter.
        Task t = task;
        while( t instanceof FilteredTask )
        {
            t = ((FilteredTask)t).getFilteredTask();
        }
        return t;
    }

    public String toString()
    {
        // Nested filters print as a colon-separated chain, outermost first, ending with the
        // innermost task's toString().
        StringBuilder sb = new StringBuilder( super.toString() );
        sb.append( ":" ).append( _task );
        return sb.toString();
    }
}
