package org.lorleto.util;

/**
 * A counter that threads can wait on until it comes back to zero.
 */
public class WaitableCounter
{
  private int _counter;

  public WaitableCounter()
  {
    this(0);
  }

  public WaitableCounter(int counter)
  {
    _counter = counter;
  }

  public synchronized void inc()
  {
    _counter++;
  }

  /** Decrements the counter and wakes the waiters when it reaches zero. */
  public synchronized void dec()
  {
    if (--_counter <= 0) notifyAll();
  }

  /** Blocks until the counter is zero (or below). */
  public synchronized void waitForCounter() throws InterruptedException
  {
    while (_counter > 0) wait();
  }
}
