/*
 * Tells a listener when the wrapped task starts and ends, passing it the inner task rather than
 * this wrapper.
 */
package org.lorleto.job;

/**
 * A Task that can be listened to.
 */
public class ListenableTask
                extends FilteredTask
{
    private final TaskListener _listener;

    public ListenableTask(final Task task, final TaskListener listener)
    {
        super(task);
        _listener = listener;
    }

    public void start() throws Exception
    {
        _listener.start(_task);
        super.start();
    }

    public boolean iterate() throws Exception
    {
        return super.iterate();
    }

    public void end( TaskState state, Throwable th ) throws Exception
    {
        super.end( state, th );
        // Runs only after the inner end() returns normally; a throw there skips the listener.
        _listener.end(_task, state, th);
    }

}
