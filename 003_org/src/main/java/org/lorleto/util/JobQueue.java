package org.lorleto.util;

import java.util.LinkedList;

/**
 * A Job Queue.
 * You can pass an established lock when creating the JobQueue.
 * This enables you to have multiple objects (named lockers)
 * rely on the same lock mechanism.
 * Especially with put and getJob being possibly blocking methods
 * (which means they acquire a lock on the underlying JobQueue object),
 * it can quickly become important to determine the order in which locks are
 * acquired to avoid dead-lock situations.
 * Here is how you avoid this by sharing a lock between your lockers
 * and this JobQueue: 
 * 1. Determine the exact list of objects that may need to be lock together (at the same time, in sequence).
 * Each object implements a lock protocol that consists in staying in a synchronized(_lock) block
 * (where _lock is a reference to the lock object) when it may be waiting for an event.
 * Thus, 2 objects will never be locked simultaneously if they do not share the same exact lock.
 * 2. Create a single lock object (any object you want will do the trick)
 * 3. Pass the same lock object to all your lockers and this JobQueue which is supposed to
 * be passed some jobs by the lockers.
 * 4. From now on, you know that this job queue and all lockers will never lock at the same time,
 * protecting your application against dead-locks.
 */
public class JobQueue
  implements Shutdownable
{
  /**
   * FIFO: putJob appends at the tail and getJob takes from the head. Nulls never enter, so a null
   * from getJob can only mean shutdown.
   */
  private final LinkedList<Object> _jobQueue          = new LinkedList<Object>();
  private       JobQueueListener   _listener          = null;
  private final Object             _lock;
  private boolean             _shutdown       = false;

  /**
   * Construct a JobQueue with its own lock.
   */
  public JobQueue()
  {
    // With its own lock, the queue waits and notifies on itself. Code that synchronizes on the
    // queue shares that monitor.
    _lock = this;
  }

  /**
   * Construct a JobQueue with an existing lock.
   */
  public JobQueue(Object lock)
  {
    _lock = lock;
  }

  /**
   * Put a job in the queue.
   * Returns the number of items in the queue after the job was added.
   */
  public int putJob(Object job)
  {
    // Null is rejected because getJob uses null to signal shutdown. The check runs before the lock
    // is taken.
    if(job==null) throw new IllegalArgumentException(
      "null is not allowed in the queue");
    synchronized(_lock)
    {
      if(_shutdown) throw new IllegalStateException(
        "queue has been shutdown");
      _jobQueue.addLast(job);
      // The listener runs while _lock is held, so it sees the sizes in the order they happen.
      if(_listener!=null) _listener.sizeChanged(_jobQueue.size());
      // notifyAll rather than notify: threads waiting on the same lock may be waiting for
      // different things, such as a job or an empty queue.
      _lock.notifyAll();
      return _jobQueue.size();
    }
  }

  /**
   * Get the first queued job.
   * If no job is available, this call will block
   * until the job queue is shutdown or an object is put
   * into the queue.
   * Returns null in case of shutdown.
   * Listeners are updated if a job is found.
   */
  public Object getJob()
    throws InterruptedException
  {
    synchronized(_lock)
    {
      try
      {
        while(true)
        {
          if(!_jobQueue.isEmpty())
          {
            Object job = _jobQueue.removeFirst();
            if(_listener!=null) _listener.sizeChanged(_jobQueue.size());
            return job;
          }
          // Shutdown yields null only once the queue is empty. Jobs already queued are still
          // handed out after shutdown.
          if(_shutdown) return null;
          _lock.wait();
        }
      }
      finally
      {
        // Wakes waitForEmptyQueue and waitForShutdown when this take emptied the queue. It also
        // runs when wait is interrupted.
        if(_jobQueue.isEmpty()) _lock.notifyAll();
      }
    }
  }

  /**
   * Get the first queued job with timeout.
   * If no job is available, this call will block
   * until the job queue is shutdown or an object is put
   * into the queue.
   * If the timeout elapses, it will throw a TimeOutException.
   * Returns null in case of shutdown (whether it happens before or after the timeout).
   * Listeners are updated if a job is found.
   */
  public Object getJob(long timeout)
    throws InterruptedException, TimeOutException
  {
    synchronized(_lock)
    {
      try
      {
        long now = System.currentTimeMillis();
        // With timeout 0 the queue is still checked once before TimeOutException is thrown.
        long endtime = now + timeout;
        while(true)
        {
          if(!_jobQueue.isEmpty())
          {
            Object job = _jobQueue.removeFirst();
            if(_listener!=null) _listener.sizeChanged(_jobQueue.size());
            return job;
          }
          if(_shutdown) return null;
          now = System.currentTimeMillis();
          // The time left is recomputed after every wakeup, so unrelated notifyAll calls do not
          // extend the deadline. Checking first also keeps wait from being given 0, which would
          // mean no limit.
          if(now>=endtime) throw new TimeOutException();
          _lock.wait(endtime-now);
        }
      }
      finally
      {
        if(_jobQueue.isEmpty()) _lock.notifyAll();
      }
    }
  }

  /**
   * Wait until the queue is empty.
   */
  public void waitForEmptyQueue()
    throws InterruptedException
  {
    synchronized(_lock)
    {
      while(!_jobQueue.isEmpty()) _lock.wait();
    }
  }

  /**
   * Request shutdown to this queue.
   * A shutdown will cause any blocking getJob to unblocked
   * and return null if the queue is empty.
   * Trying to put new items after shutdown has been requested
   * will throw an Exception.
   */
  public void shutdown()
  {
    synchronized(_lock)
    {
      // Idempotent; a second call changes nothing and wakes nobody.
      if(_shutdown) return;
      _shutdown = true;
      _lock.notifyAll();
    }
  }

  /**
   * Wait until the queue is empty and has been shutdown
   */
  public void waitForShutdown()
    throws InterruptedException
  {
    synchronized(_lock)
    {
      // Precondition: shutdown must have been requested. Otherwise this wait could end and new
      // jobs still arrive.
      if(!_shutdown) throw new IllegalStateException("Call shutdown first!");
      while(!_jobQueue.isEmpty()) _lock.wait();
    }
  }

  public void waitForShutdown(long timeout)
    throws InterruptedException, IllegalStateException, TimeOutException
  {
    synchronized(_lock)
    {
      if(!_shutdown) throw new IllegalStateException("Call shutdown first!");
      // The deadline is fixed once, so repeated wakeups do not extend it.
      long endTime = System.currentTimeMillis() + timeout;
      while(!_jobQueue.isEmpty()) Utils.wait(_lock, endTime);
    }
  }

  /**
   * Get queue size.
   */
  public int getSize()
  {
    synchronized(_lock)
    {
      return _jobQueue.size();
    }
  }

  public void clear()
  {
    synchronized(_lock)
    {
      try
      {
        _jobQueue.clear();
        // Reports 0 even when the queue was already empty.
        if(_listener!=null) _listener.sizeChanged(0);
      }
      finally
      {
        // The queue is always empty here, so threads waiting for an empty queue are woken even if
        // the listener threw.
        if(_jobQueue.isEmpty()) _lock.notifyAll();
      }
    }
  }

  /**
   * Only one listener is held; setting one replaces the previous listener or monitor.
   */
  public void setJobQueueListener(JobQueueListener listener)
  {
    synchronized(_lock)
    {
      _listener = listener;
    }
  }

  public void resetJobQueueListener()
  {
    synchronized(_lock)
    {
      _listener = null;
    }
  }

  /**
   * lowPct and highPct are percentages of max, converted to absolute thresholds by
   * JobQueueMonitoring.
   */
  public void setJobQueueMonitor(int max, int lowPct, int highPct, JobQueueMonitor monitor)
    throws IllegalArgumentException
  {
    setJobQueueListener(new JobQueueMonitoring(max, lowPct, highPct, monitor));
  }

  public void setJobQueueMonitor(int low, int high, JobQueueMonitor monitor)
    throws IllegalArgumentException
  {
    setJobQueueListener(new JobQueueMonitoring(low, high, monitor));
  }

  public void resetJobQueueMonitor()
  {
    resetJobQueueListener();
  }
}
