/*
 * Adapts a plain Runnable to Executable, so anything its run() throws is caught and kept by
 * Executable.run().
 */
package org.lorleto.util.thread;

public class ExecutableRunnable extends Executable {
    private final Runnable _runnable;

    public ExecutableRunnable(Runnable runnable) {
        _runnable = runnable;
    }

    @Override
    public void execute() throws Exception {
        _runnable.run();
    }
}
