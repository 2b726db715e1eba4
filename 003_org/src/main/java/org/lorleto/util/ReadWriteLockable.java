/*
 * Acquire and release pairs for a reader lock and a writer lock.
 */
package org.lorleto.util;

public interface ReadWriteLockable {

  public void getReaderLock() throws InterruptedException;
  
  public void releaseReaderLock();
  
  public void getWriterLock() throws InterruptedException;
  
  public void releaseWriterLock();
  
}
