package org.lorleto.util;

/**
 * This class implements a reentrant lock
 * mechanism. If one thread wants to lock a lock
 * that is already locked by another thread, it
 * has to wait until it gets unlocked. If the same
 * thread tries to re-lock a lock it owns already,
 * it just succeeds (re-entrant).
 */
public class Lock
{
  /**
   * Current owner of this lock.
   * Set to null for non-owned locks.
   */
  private Thread _owner = null;

  /**
   * Attempt to acquire the lock.
   * If it is already owned by another thread,
   * the calling thread is suspended until it
   * gets unlocked.
   */
  public synchronized void lock()
  {
    // A negative maxWait makes endWait -1. The TimeOutException declared by lock(long) is dropped
    // here.
    try{ lock(-1); }
    catch(TimeOutException ex){}
  }

  /**
   * Attempt to acquire the lock with timeout.
   * If it is already owned by another thread,
   * the calling thread is suspended until it
   * gets unlocked or the wait times out.
   * @param maxWait maximum time to wait in ms.
   */
  public synchronized void lock(long maxWait)
    throws TimeOutException
  {
    Thread current = Thread.currentThread();
    // Re-entry returns at once without counting. One unlock therefore releases the lock however
    // many times it was taken.
    if(current == _owner) return;
    long endWait     = (maxWait<0) ? -1 : 
      System.currentTimeMillis() + maxWait;
    // Utils.wait is called on this lock's monitor, which lets unlock run on another thread
    // meanwhile.
    while(_owner != null)
    {
      // An interrupt does not end the wait; the loop goes back to waiting.
      try{ Utils.wait(this, endWait); }
      catch(InterruptedException ex){}
    }
    _owner = current;
  }

  /**
   * Unlock previously acquired lock.
   * Calling thread must be owner of this lock,
   * otherwise an IllegalMonitorStateException will
   * be thrown.
   */
  public synchronized void unlock()
  {
    Thread current = Thread.currentThread();
    if(current != _owner) throw new IllegalMonitorStateException();
    _owner = null;
    // Wakes every waiter. The first to regain the monitor takes ownership; the others see an owner
    // again and keep waiting.
    notifyAll();
  }
}
