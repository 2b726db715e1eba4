/*
 * Declares a single operation that hands off a Runnable for execution.
 */
package org.lorleto.util.thread;

public interface Executor
{
    static final String MODULE = Executor.class.getName();

    void execute(Runnable cmd);
}
