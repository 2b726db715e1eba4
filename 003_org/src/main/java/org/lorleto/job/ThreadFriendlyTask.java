package org.lorleto.job;

/**
 * A Task that frequently yields.
 */
public class ThreadFriendlyTask extends FilteredTask
{
    private final int _nbToYield;
    private int _nb;

    /**
     * Build a ThreadFriendlyTask that will yield
     * the time to other Thread every iterations (see {@link #ThreadFriendlyTask(Task, int)}).
     * 
     * @param task
     */
    public ThreadFriendlyTask(final Task task)
    {
        this(task, 1);
    }

    /**
     * Build a ThreadFriendlyTask that will decide to yield
     * the time to other Thread every <code>nbToYield</code> iterations.
     * 
     * @param task
     * @param nbToYield
     */
    public ThreadFriendlyTask(final Task task, final int nbToYield)
    {
        super(task);
        // With nbToYield of zero or less, _nb starts at 1 and never matches it short of int
        // overflow.
        _nbToYield = nbToYield;
    }

    public void start() throws Exception
    {
        _nb = 0;
        super.start();
    }

    public boolean iterate() throws Exception
    {
        boolean ret = super.iterate();
        if (ret)
        {
            _nb ++;
            // Counts only iterations that returned true. With nbToYield 3 it yields after the 3rd,
            // 6th and 9th.
            if (_nb == _nbToYield)
            {
                _nb = 0;
                Thread.yield();
            }
        }
        return ret;
    }

}
