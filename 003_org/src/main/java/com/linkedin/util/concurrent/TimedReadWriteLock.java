package com.linkedin.util.concurrent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.lorleto.log.Log;

/**
 * A read/write lock that optionally logs when the time waiting to obtain the lock exceeds a
 * threshold.
 */
public class TimedReadWriteLock implements ReadWriteLock
{
  private static final Log log = Log.getLog(TimedReadWriteLock.class.getName());

  private final ReentrantReadWriteLock _reentrantReadWriteLock = new ReentrantReadWriteLock();
  private final Long _loggingWaitTimeThreshold;

  /**
   * Only the blocking acquires are timed; tryLock, unlock and newCondition pass straight through.
   */
  private class LockWrapper implements Lock
  {
    private final Lock _lock;

    private LockWrapper(Lock lock)
    {
      _lock = lock;
    }

    @Override
    public void lock()
    {
      // When there is no threshold this is 0, and logIfLongWait skips, so the 0 is never used.
      long start = getWaitStart();
      _lock.lock();
      logIfLongWait(start, "lock");
    }

    @Override
    public void lockInterruptibly() throws InterruptedException
    {
      long start = getWaitStart();
      // If interrupted, the exception propagates and nothing is logged.
      _lock.lockInterruptibly();
      logIfLongWait(start, "lockInterruptibly");
    }

    @Override
    public boolean tryLock()
    {
      return _lock.tryLock();
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException
    {
      return _lock.tryLock(time, unit);
    }

    @Override
    public void unlock()
    {
      _lock.unlock();
    }

    @Override
    public Condition newCondition()
    {
      return _lock.newCondition();
    }

    private long getWaitStart()
    {
      if (_loggingWaitTimeThreshold != null)
      {
        return System.currentTimeMillis();
      }
      return 0;
    }

    private void logIfLongWait(long start, String calleeName)
    {
      // The lock is already held here, so a logging failure must not escape. A caller seeing an
      // exception from lock() could otherwise leave it held.
      try
      {
        if (_loggingWaitTimeThreshold != null)
        {
          long waitTime = System.currentTimeMillis() - start;
          if (waitTime > _loggingWaitTimeThreshold)
          {
            @SuppressWarnings("unchecked")
            Set<String> calleeNames =
                new HashSet<String>(Arrays.asList(new String[] { calleeName,
                                                                 "logIfLongWait",
                                                                 "upgrade",
                                                                 "downgrade" }));
            log.warn("Lock wait time: " + waitTime + " ms. " + getCallerTrace(calleeNames));
          }
        }
      }
      catch (Throwable e)
      {
        log.error("Exception while logging long wait", e);
      }
    }

    /*
     * Assuming that every internal call stack from here looks like: 1. .lock() 2. .logIfLongWait() 3. .getCallerTrace()
     * then the first element of the caller is 3 deep; else we need to pass in a list of possible intermediate callees,
     * e.g. this lock implementation could implement unlock() as either 1. .unlock() or 1. .upgrade()
     */
    private String getCallerTrace(Set<String> calleeNames)
    {
      StackTraceElement caller = null;
      StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      int i = 3;
      while (caller == null || calleeNames.contains(caller.getMethodName()))
      {
        caller = stackTrace[i];
        ++i;
      }

      String className = caller.getClassName();
      // Formats as "ClassName.method(File.java:42)", with the package stripped.
      return className.substring(className.lastIndexOf('.') + 1) + '.' + caller.getMethodName() + '('
          + caller.getFileName() + ':' + caller.getLineNumber() + ')';
    }
  }

  /**
   * Each wrapper is built once, so readLock and writeLock always return the same instance.
   */
  private LockWrapper _readLockWrapper = new LockWrapper(_reentrantReadWriteLock.readLock());

  private LockWrapper _writeLockWrapper = new LockWrapper(_reentrantReadWriteLock.writeLock());

  /**
   * Equivalent to calling TimedReadWriteLock(null).
   */
  public TimedReadWriteLock()
  {
    this(null);
  }

  /**
   * Creates a new {@link ReadWriteLock}.
   * 
   * @param loggingWaitTimeThreshold The number of milliseconds to wait while acquiring the lock
   *          before logging a warning. If null, no warnings are logged.
   */
  public TimedReadWriteLock(Long loggingWaitTimeThreshold)
  {
    _loggingWaitTimeThreshold = loggingWaitTimeThreshold;
  }

  @Override
  public Lock readLock()
  {
    return _readLockWrapper;
  }

  @Override
  public Lock writeLock()
  {
    return _writeLockWrapper;
  }

  /**
   * Upgrades to a write lock. Only call this when holding a read lock. Does <b>not</b> acquire the write lock until the
   * read lock is released.
   */
  public void upgrade()
  {
    // ReentrantReadWriteLock cannot upgrade in place, so the read lock is released first. Another
    // writer may get in between, and anything read under the read lock may have changed.
    readLock().unlock();
    writeLock().lock();
  }

  /**
   * Downgrades to a read lock. Only call this when holding a write lock. Does <b>not</b> release the write lock until
   * the read lock has been acquired.
   */
  public void downgrade()
  {
    // Taking the read lock while holding the write lock is allowed, so no other writer can slip
    // in.
    readLock().lock();
    writeLock().unlock();
  }
  
  public void unlockBoth()
  {
    // Releases one hold only: the write lock if this thread holds it, otherwise the read lock.
    if(_reentrantReadWriteLock.isWriteLockedByCurrentThread())
    {
      writeLock().unlock();
    }
    else
    {
      readLock().unlock();      
    }

  }
}
