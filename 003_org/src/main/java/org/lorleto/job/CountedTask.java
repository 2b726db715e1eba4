/*
 * Caps the iterations passed to the wrapped task; start() resets the count, so each run gets the
 * full allowance.
 */
package org.lorleto.job;

/**
 * A Task that performs a maximum number of iterations.
 */
public class CountedTask
                extends FilteredTask
{
    private final int _maxIterations;
    private int _iteration;

    public CountedTask(final Task task, final int maxIterations)
    {
        super(task);
        _maxIterations = maxIterations;
    }

    public void start() throws Exception
    {
        super.start();
        _iteration = 0;
    }

    public boolean iterate() throws Exception
    {
        // Limit 2: the third call returns false without reaching the wrapped task; a limit of zero
        // or less forwards none.
        if (_iteration < _maxIterations)
        {
            _iteration ++;
            return super.iterate();
        }
        else
        {
            return false;
        }
    }
}
