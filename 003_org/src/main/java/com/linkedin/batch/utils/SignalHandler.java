package com.linkedin.batch.utils;

import sun.misc.Signal;

/**
 * Installs a handler for a named signal that runs a callback and then
 * passes the signal on to the previously installed handler.
 */
public class SignalHandler implements sun.misc.SignalHandler {
    /**
     * These are static, so the latest install() decides the callback and the chained handler for
     * every instance.
     */
    private static sun.misc.SignalHandler oldHandler;;
    private static Runnable handlerFunc;;

    /**
     *  Create a SignalHandler for <code>signalName</code> that calls
     *  <code>Runnable.run()</code>
     * @param signalName -- name of the signal to catch
     * @param h -- a function to call on the signal
     * @return the new signal handler
     */
    public static SignalHandler install(String signalName, Runnable h) {
        handlerFunc = h;

        Signal sig = new Signal(signalName);
        SignalHandler now = new SignalHandler();

        // Signal.handle returns the handler that was in place before; it is kept so handle() can
        // pass the signal on to it.
        oldHandler = Signal.handle(sig, now);

        return now;
    }

    /**
     * Handlers should not throw exceptions
     */
    @Override
    public void handle(Signal sig) {
        try {
            handlerFunc.run();
            // The default and ignore markers are not invoked, so after the callback the signal's
            // default action does not follow.
            if ((oldHandler != SIG_DFL) && (oldHandler != SIG_IGN)) {
                oldHandler.handle(sig);
            }
        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so none reaches the signal dispatch.
            System.out.println("Signal handler failed: " + e);
        }
    }

    /**
     * Install a handler that calls <code>System.exit(0)</code> on SIGPIPE.
     */
    public static void installExitingSIGPIPEHandler() {
        install("PIPE", new Runnable() {
            @Override
            public void run() {
                // Exit status 0, so a closed downstream pipe ends the process as a normal exit.
                System.exit(0);
            }});
    }
}
