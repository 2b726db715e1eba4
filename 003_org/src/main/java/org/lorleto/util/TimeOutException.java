/*
 * Checked exception that TimedQueue.waitForShutdown throws when its thread outlives the wait.
 */
package org.lorleto.util;

public class TimeOutException extends Exception {

    public TimeOutException() { super(); }
    public TimeOutException( String msg ) { super(msg); }

}
