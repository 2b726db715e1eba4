/*
 * Batches jobs for a processor. putJob appends jobs under the object's lock. A thread started in
 * the constructor flushes the whole pending list when the deadline passes or the count reaches
 * nbMaxJobs, whichever comes first. The list is swapped for a new one under the lock and processed
 * outside it, so producers are not blocked while a batch runs. shutdown sets a flag and wakes the
 * thread, which drains what remains, and waitForShutdown joins it.
 */
package org.lorleto.util;

import java.util.LinkedList;

public class TimedQueue implements Shutdownable {

    /**
     * Replaced by a fresh list on each flush, and set to null once the thread ends.
     */
    private LinkedList _jobQueue = new LinkedList();
    private final TimedQueueJobProcessor _processor;
    private final int _nbMaxJobs;
    private final long _timeout;
    private final Thread _timedQueueThread;
    /**
     * Absolute deadline in milliseconds, read and reset only under this queue's lock.
     */
    private long _nextTimeOut;
    private boolean _shutdown = false;

    private class TimedQueueThread extends Thread {
        public void run() {
            LinkedList list = null;
            while ( !_shutdown ) {
                synchronized(TimedQueue.this) {
                    // With timeout 1000 and nbMaxJobs 10, a flush happens 1000 ms after the last
                    // reset, or sooner once 10 jobs are queued.
                    if ( System.currentTimeMillis() >= _nextTimeOut || _jobQueue.size() >= _nbMaxJobs ) {

                        if ( !_jobQueue.isEmpty() ) {

                            // pass the list of jobs outside of the lock
                            list = _jobQueue;

                            // create a fresh list for new jobs
                            _jobQueue = new LinkedList();
                        }
                        // The deadline is reset even when nothing was flushed, so an idle queue
                        // wakes once per timeout.
                        _nextTimeOut = System.currentTimeMillis() + _timeout;
                    } else {
                        try {
                            long timeLeft = _nextTimeOut - System.currentTimeMillis();
                            // wait releases the lock. putJob at the threshold or shutdown wakes it
                            // early, and the checks skip a zero or negative wait.
                            if ( !_shutdown && timeLeft > 0 ) TimedQueue.this.wait( timeLeft );
                        } catch ( InterruptedException ex ) {
                            // ignore
                        }
                    }
                }

                // Runs outside the lock, so putJob can keep adding to the new list meanwhile.
                if ( list != null ) {
                    if ( !list.isEmpty() ) _processor.processJobs( list.iterator() );
                    list = null;
                }
            }
            // process the jobs still left in the queue after shutdown
            list = _jobQueue;
            // By now putJob refuses new jobs through the shutdown flag, so this last batch is the
            // final one.
            _jobQueue = null;
            if ( !list.isEmpty() ) _processor.processJobs( list.iterator() );
        }
    }


    public TimedQueue( long timeout, int nbMaxJobs, TimedQueueJobProcessor processor ) {
        _timeout = timeout;
        _nbMaxJobs = nbMaxJobs;
        _processor = processor;
        // The first deadline counts from construction, and the thread starts at once.
        _nextTimeOut = System.currentTimeMillis() + _timeout;
        _timedQueueThread = new TimedQueueThread();
        _timedQueueThread.start();
    }

    public synchronized void putJob( Object job ) {
        if ( job == null ) throw new IllegalArgumentException( "null is not allowed in the queue" );
        if ( _shutdown ) throw new IllegalStateException( "queue has been shutdown" );
        _jobQueue.add( job );

        // notifications are only to signal that the number of jobs max has been reached
        if ( _jobQueue.size() == _nbMaxJobs ) notifyAll();
    }

    public synchronized void shutdown() {
        if ( _shutdown ) return; // idempotent

        _shutdown = true;
        // Wakes the thread from its timed wait so it leaves the loop and drains the remaining
        // jobs.
        notifyAll();
    }

    public void waitForShutdown() throws InterruptedException, IllegalStateException {
        synchronized( this ) {
            if ( !_shutdown ) throw new IllegalStateException( "Call shutdown first!" );
        }
        // Waits without limit for the final drain to finish.
        _timedQueueThread.join();
    }

    public void waitForShutdown(long timeout) throws InterruptedException, IllegalStateException, TimeOutException {
        synchronized( this ) {
            if ( !_shutdown ) throw new IllegalStateException( "Call shutdown first!" );
        }
        // With a timeout of 500, it waits up to 500 ms. A value of 0 or less skips the join, so it
        // fails at once unless the thread is already done.
        if ( timeout > 0 ) _timedQueueThread.join( timeout ); // join(0) would wait for ever
        if ( _timedQueueThread.isAlive() ) throw new TimeOutException( "queue not shut down within " + timeout + "ms" );
    }
}
