/*
 * Runs a BackoffLatch work loop on a one-thread executor with a task that fails twice and then
 * stops itself, and checks the attempt count and the time spent waiting. The second test checks
 * that interrupting a loop that always fails ends its thread. The first test also checks that a
 * TimedReadWriteLock can downgrade and upgrade, and that Refresher reports true only on its first
 * call within its interval.
 */
package com.linkedin.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.linkedin.util.Refresher;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.lorleto.util.clock.Timespan;

public class BackoffLatchTest
{
  @Test
  public void aWorkLoopBacksOffAfterErrorsAndRunsToItsEnd() throws Exception
  {
    final AtomicInteger attempts = new AtomicInteger();
    // The first wait is 50 ms and the cap is 80 ms.
    BackoffLatch latch = new BackoffLatch(Timespan.parse("50ms"), Timespan.parse("80ms"), 0);
    Runnable loop = latch.newWorkLoop(new Callable<Boolean>()
    {
      public Boolean call()
      {
        // fails twice, then works once more and ends the loop
        if (attempts.incrementAndGet() <= 2)
          throw new IllegalStateException("down");
        // The third attempt returns true so the loop goes on, and the fourth returns false so the
        // loop ends: four calls in all.
        return attempts.get() < 4;
      }
    });
    ShutdownableThreadPoolExecutor executor = new ShutdownableThreadPoolExecutor(
        new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
    executor.start();
    long start = System.currentTimeMillis();
    executor.getPoolExecutor().execute(loop);
    // Waits up to 5 seconds. The checks after it expect four attempts and a terminated pool.
    executor.waitForShutdown(5000);
    assertEquals(4, attempts.get());
    // backoffs of 50 ms and then 80 ms (100 capped)
    assertTrue(System.currentTimeMillis() - start >= 130);
    assertTrue(executor.getPoolExecutor().isTerminated());

    // After downgrade only a read lock is held, so tryLock on the write lock fails; upgrade
    // followed by unlockBoth releases everything, so the next tryLock succeeds.
    TimedReadWriteLock lock = new TimedReadWriteLock(0L);
    lock.writeLock().lock();
    lock.downgrade();
    assertFalse(lock.writeLock().tryLock());
    lock.upgrade();
    lock.unlockBoth();
    assertTrue(lock.writeLock().tryLock());

    Refresher refresher = new Refresher(Timespan.parse("1h"));
    // The first call within the one-hour interval returns true, and a second call right after it
    // returns false.
    assertTrue(refresher.refresh());
    assertFalse(refresher.refresh());
  }

  @Test
  public void anInterruptedWorkLoopEnds() throws Exception
  {
    BackoffLatch latch = new BackoffLatch(Timespan.parse("50ms"), Timespan.parse("80ms"), 0);
    Thread loop = new Thread(latch.newWorkLoop(new Callable<Boolean>()
    {
      public Boolean call()
      {
        throw new IllegalStateException("down");
      }
    }));
    // As a daemon, a loop that failed to end would not keep the JVM running after the test.
    loop.setDaemon(true);
    loop.start();
    // The interrupt arrives while the task keeps failing, and the thread must be dead within the
    // 2-second join.
    loop.interrupt();
    loop.join(2000);
    assertFalse(loop.isAlive());
  }
}
