package org.lorleto.job;

import java.util.Iterator;
import java.util.List;

/**
 * A Task that's composed of a list of Action to be performed.
 */
public class ListActionTask implements Task
{
    private final List _actions;
    private Iterator _iter;

    /**
     *
     * @param actions the list of {@link Action} to execute, one per iteration
     */
    public ListActionTask(final List actions)
    {
        _actions = actions;
    }

    public void start() throws Exception
    {
        // A fresh iterator per start, so restarting runs the list again from the top.
        _iter = _actions.iterator();
    }

    public boolean iterate() throws Exception
    {
        if (_iter.hasNext())
        {
            // Each element must be an Action; anything else fails the iteration with
            // ClassCastException.
            Action action = (Action) _iter.next();
            action.execute();
            return true;
        }
        else
        {
            return false;
        }
    }

    public void end( TaskState state, Throwable th ) throws Exception
    {
        // nothing!
    }

}
