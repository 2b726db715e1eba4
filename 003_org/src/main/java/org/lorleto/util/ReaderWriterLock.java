/*
 * Adapts a ReentrantReadWriteLock: many readers may share the read lock, the write lock is
 * exclusive, and each release must come from the acquiring thread.
 */
package org.lorleto.util;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReaderWriterLock 
  implements ReadWriteLockable
{
  private ReadWriteLock _lock = new ReentrantReadWriteLock();
  
  public ReaderWriterLock(){}
  
  public void getReaderLock() throws InterruptedException
  {
    _lock.readLock().lock();
  }

  public void releaseReaderLock()
  {
    _lock.readLock().unlock();
  }

  public void getWriterLock() throws InterruptedException
  {
    _lock.writeLock().lock();
  }

  public void releaseWriterLock()
  {
    _lock.writeLock().unlock();
  }

}
