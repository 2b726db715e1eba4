/*
 * Tracks reader holds as a count and the writer as a flag, all under the object's monitor. A call
 * that breaks the lock order throws IllegalArgumentException instead of blocking. Readers may
 * stack, but a writer needs no readers and no other writer. Releases must match acquisitions, and
 * the two getters let a test check the state afterwards.
 */
package com.linkedin.util.testhelpers;

import org.lorleto.util.ReadWriteLockable;

/**
 * Mock read/write lock.
 *
 */
public class RWLockMock implements ReadWriteLockable
{
  /**
   * Number of reader holds not yet released; it never drops below zero because releaseReaderLock
   * checks for zero first.
   */
  private int _readLockCount = 0;
  private boolean _writeLock = false;

  /**
   * Get reader lock.
   *
   * @throws InterruptedException If interrupted.
   */
  @Override
  public synchronized void getReaderLock() throws InterruptedException
  {
    if (_writeLock)
    {
      throw new IllegalArgumentException("already in write mode");
    }
    _readLockCount++;
  }

  /**
   * Release reader lock.
   */
  @Override
  public synchronized void releaseReaderLock()
  {
    if (_writeLock)
    {
      throw new IllegalArgumentException("already in write mode");
    }
    if (_readLockCount == 0)
    {
      throw new IllegalArgumentException("too many releases");
    }
    _readLockCount--;
  }

  /**
   * Get writer lock.
   *
   * @throws InterruptedException If interrupted.
   */
  @Override
  public synchronized void getWriterLock() throws InterruptedException
  {
    // A second getWriterLock without a release fails here rather than waiting, so nested writer
    // locking is reported as an error.
    if (_readLockCount != 0)
    {
      throw new IllegalArgumentException("already in read mode");
    }
    if (_writeLock)
    {
      throw new IllegalArgumentException("already in write mode");
    }
    _writeLock = true;
  }

  /**
   * Release writer lock.
   */
  @Override
  public synchronized void releaseWriterLock()
  {
    if (_readLockCount != 0)
    {
      throw new IllegalArgumentException("already in read mode");
    }
    if (!_writeLock)
    {
      throw new IllegalArgumentException("not in write mode");
    }
    _writeLock = false;
  }

  public boolean getIsReadLocked()
  {
    return (_readLockCount > 0);
  }

  public boolean getIsWriteLocked()
  {
    return _writeLock;
  }
}
