/*
 * Exercises the thread-pool and concurrency utilities: fixed and limited pools, a job manager,
 * limiting executors, a batching timed queue, an interval timer and two kinds of lock. Most checks
 * hold a worker busy on a CountDownLatch and assert what happens while it is blocked (refusal,
 * timeout, waiting). They then release the latch and assert that the held-back work completes. A
 * shared AtomicInteger counts runs across the first pools, so each total includes the earlier
 * ones.
 */
package org.lorleto.util.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.lorleto.util.ClassJobProcessorFactory;
import org.lorleto.util.JobManager;
import org.lorleto.util.Lock;
import org.lorleto.util.ReaderWriterLock;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.TimedQueue;
import org.lorleto.util.async.AsyncLimitedExecutor;
import org.lorleto.util.clock.IntervalTimer;
import org.lorleto.util.clock.Timespan;
import org.lorleto.util.concurrent.OneAtATimeExecutor;
import org.lorleto.util.concurrent.ThreadPerTaskExecutor;

public class WorkerPoolTest
{
  @Test
  public void poolsRunEveryJobAndReportFailures() throws Exception
  {
    final AtomicInteger count = new AtomicInteger();
    Runnable[] runnables = new Runnable[10];
    // The same Runnable fills all ten slots, and each run adds one to count.
    Arrays.fill(runnables, (Runnable) count::incrementAndGet);
    ThreadPoolImpl pool = new ThreadPoolImpl(3);
    // runAndWait returns only once all ten have run, so the count can be read right after.
    pool.runAndWait(runnables);
    assertEquals(10, count.get());
    pool.runAndWait(runnables, 2, 5000);
    assertEquals(20, count.get());
    pool.shutdown();
    // Waits up to 5000 ms for the workers to stop after shutdown.
    pool.waitForShutdown(5000);

    final List<Object> aborted = Collections.synchronizedList(new ArrayList<Object>());
    // Jobs are run by RunnableProcessor instances that the factory creates from the class.
    JobManager manager = new JobManager(new ClassJobProcessorFactory(RunnableProcessor.class), 2);
    // A failing job reaches the listener with the thrown exception as the reason, and its message
    // is collected.
    manager.setJobAbortedListener((job, reason) -> aborted.add(reason.getMessage()));
    for (int i = 0; i < 5; i++) manager.processJob((Runnable) count::incrementAndGet);
    // The throwing job is not counted as completed; it shows up only through the listener.
    manager.processJob((Runnable) () -> { throw new IllegalStateException("bad job"); });
    manager.shutdown();
    manager.waitForShutdown(5000);
    // 25 is the 20 runs from the thread pool plus the 5 jobs that completed.
    assertEquals(25, count.get());
    assertEquals(5, manager.getNbJobsCompleted());
    assertEquals(List.of("bad job"), aborted);

    // one busy thread and a queue limit of 2: the pool refuses work until the queue drains
    LimitedThreadPool limited = new LimitedThreadPool(1, 0L, 2);
    final CountDownLatch release = new CountDownLatch(1);
    final CountDownLatch done = new CountDownLatch(4);
    final CountDownLatch started = new CountDownLatch(1);
    // The first command takes the one thread and blocks on release, and started confirms it has
    // left the queue before anything else is queued.
    limited.run(() -> { started.countDown(); try { release.await(); } catch (InterruptedException e) { } done.countDown(); });
    started.await();
    // These two commands fill the queue to its limit of 2.
    limited.run(done::countDown, 1000);
    limited.run(done::countDown, 1000);
    try {
      // A third queued command exceeds the limit, and nothing drains within 50 ms, so run throws
      // TimeOutException.
      limited.run(done::countDown, 50);
      fail("suspended at the limit");
    } catch (TimeOutException e) {
      // expected
    }
    release.countDown();
    // After release the blocked command finishes and the queue drains, so this command is
    // accepted; done then counts four: the first command and three queued ones.
    limited.run(done::countDown, 5000);
    assertTrue(done.await(5, TimeUnit.SECONDS));
    limited.shutdown();
    limited.waitForShutdown(5000);
  }

  @Test
  public void executorsLimitWhatRunsAtOnce() throws Exception
  {
    final CountDownLatch release = new CountDownLatch(1);
    final AtomicInteger ran = new AtomicInteger();
    // Each run waits on release before counting.
    Runnable blocking = () -> { try { release.await(); } catch (InterruptedException e) { } ran.incrementAndGet(); };

    // one thread, at most 2 queued commands: the rest is discarded
    AsyncLimitedExecutor async = new AsyncLimitedExecutor(2, 1);
    // While every command blocks, at most one runs and two wait in the queue, so some of the six
    // must be discarded.
    for (int i = 0; i < 6; i++) async.execute(blocking);
    // Gives the worker time to take a command before the release.
    Thread.sleep(100);
    release.countDown();
    // destroy comes after the release so queued commands can finish; each command is then either
    // processed or discarded, and the two counts sum to 6.
    async.destroy();
    assertTrue(async.getDiscardedCommandsCount() > 0);
    assertEquals(6, async.getDiscardedCommandsCount() + async.getProcessedCommandsCount());

    final CountDownLatch hold = new CountDownLatch(1);
    final CountDownLatch started = new CountDownLatch(1);
    // At most one command runs at a time, each on a thread of its own.
    OneAtATimeExecutor one = new OneAtATimeExecutor(new ThreadPerTaskExecutor());
    one.execute(() -> { started.countDown(); try { hold.await(); } catch (InterruptedException e) { } });
    started.await();
    try {
      // While the first command holds the slot, a second execute waits at most 50 ms and then
      // throws java.util.concurrent.TimeoutException, not the util TimeOutException used
      // elsewhere.
      one.execute(ran::incrementAndGet, Timespan.parse("50ms"));
      fail();
    } catch (TimeoutException e) {
      // the first command still runs
    }
    hold.countDown();
    final CountDownLatch second = new CountDownLatch(1);
    // With hold released the slot frees, so within 5 s the next command is accepted and runs.
    one.execute(second::countDown, Timespan.parse("5s"));
    assertTrue(second.await(5, TimeUnit.SECONDS));
  }

  @Test
  public void queuesTimersAndLocks() throws Exception
  {
    final List<List<Object>> batches = Collections.synchronizedList(new ArrayList<List<Object>>());
    // A 60000 ms timeout and a size of 3; the processor receives each flushed batch as an Iterator
    // and records it as a list.
    TimedQueue queue = new TimedQueue(60000, 3, (Iterator jobs) -> {
      List<Object> batch = new ArrayList<Object>();
      jobs.forEachRemaining(batch::add);
      batches.add(batch);
    });
    for (int i = 0; i < 3; i++) queue.putJob(i);
    while (batches.isEmpty()) Thread.sleep(5); // the size limit flushes long before the timeout
    // A fourth job starts a new batch that neither size nor time would flush during the test.
    queue.putJob(3);
    queue.shutdown(); // flushes what is left
    queue.waitForShutdown(5000);
    // Jobs keep their order: the full batch of three, then the one flushed at shutdown.
    assertEquals(List.of(List.of(0, 1, 2), List.of(3)), batches);

    final AtomicInteger ticks = new AtomicInteger();
    // A 1 h interval, so the task does not fire on its own during the test.
    IntervalTimer timer = new IntervalTimer(ticks::incrementAndGet, Timespan.parse("1h"));
    assertTrue(timer.start());
    // A second start on a running timer returns false.
    assertFalse(timer.start());
    timer.shutdown(); // runs the pending task at once
    // Exactly one tick, from the shutdown run.
    assertEquals(1, ticks.get());

    final Lock lock = new Lock();
    lock.lock();
    final Throwable[] other = new Throwable[1];
    // The main thread holds the lock, so this thread's 50 ms attempt times out; the exception is
    // kept for the main thread to check.
    Thread t = new Thread(() -> { try { lock.lock(50); } catch (TimeOutException e) { other[0] = e; } });
    t.start();
    // join before the assertion so the array write is complete and visible.
    t.join();
    assertTrue(other[0] instanceof TimeOutException);
    lock.unlock();
    final boolean[] got = new boolean[1];
    // After unlock, a second thread gets the lock within 5000 ms and releases it.
    t = new Thread(() -> { try { lock.lock(5000); got[0] = true; lock.unlock(); } catch (TimeOutException e) { } });
    t.start();
    t.join();
    assertTrue(got[0]);

    final ReaderWriterLock rw = new ReaderWriterLock();
    // The main thread holds a reader lock, so the writer thread below must block.
    rw.getReaderLock();
    final CountDownLatch written = new CountDownLatch(1);
    t = new Thread(() -> { try { rw.getWriterLock(); written.countDown(); rw.releaseWriterLock(); } catch (InterruptedException e) { } });
    t.start();
    assertFalse(written.await(100, TimeUnit.MILLISECONDS)); // a writer waits while a reader holds the lock
    rw.releaseReaderLock();
    // Releasing the only reader lets the writer in.
    assertTrue(written.await(5, TimeUnit.SECONDS));
  }

  @Test
  public void idleTimedQueuesStillFlushOnTime() throws Exception
  {
    // Twenty queues with a 1 ms timeout and a size of 1000, so each flush comes from the timeout,
    // with one countDown per batch.
    final CountDownLatch flushed = new CountDownLatch(20);
    TimedQueue[] queues = new TimedQueue[20];
    for (int i = 0; i < queues.length; i++)
      queues[i] = new TimedQueue(1, 1000, (Iterator jobs) -> flushed.countDown());
    Thread.sleep(1000); // idle: each thread wakes every ms
    for (TimedQueue queue : queues) queue.putJob("job");
    // All twenty must flush within a second of the put, even after the idle spell.
    assertTrue(flushed.await(1, TimeUnit.SECONDS));
    for (TimedQueue queue : queues) queue.shutdown();
  }
}
