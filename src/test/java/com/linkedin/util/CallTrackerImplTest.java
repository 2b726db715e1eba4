/*
 * Drives CallTrackerImpl and the queue trackers with a SettableClock that starts at 1,000,000 ms,
 * so intervals close only when the code moves the clock. The tests cover calls made through a
 * tracking proxy, interval rollover, reset listeners and snap listeners, and executor wrappers
 * that count queue entries.
 */
package com.linkedin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.linkedin.util.concurrent.QueueTrackerExecutorService;
import com.linkedin.util.concurrent.ThreadPoolTracker;
import com.linkedin.util.testhelpers.SettableClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.lorleto.util.clock.Timespan;

public class CallTrackerImplTest
{
  private final SettableClock _clock = new SettableClock(1000000L);
  /**
   * The interval is one minute, so the first interval ends at 1,060,000 ms.
   */
  private final CallTrackerImpl _tracker = new CallTrackerImpl(Timespan.parse("1m"), 100, _clock);

  @Test
  public void proxiedCallsAndErrorsShowInTheStatsOfTheClosedInterval() throws Exception
  {
    final List<CallTracker.StatsRolloverEvent> events = new ArrayList<CallTracker.StatsRolloverEvent>();
    _tracker.addStatsRolloverEventListener(new CallTracker.StatsRolloverEventListener()
    {
      public void onStatsRollover(CallTracker.StatsRolloverEvent event)
      {
        events.add(event);
      }
    });
    Callable<String> target = new Callable<String>()
    {
      public String call()
      {
        // Each call moves the clock 10 ms, so every call lasts 10 ms. The time after the move
        // decides failure: of 1000010 through 1000060, only 1000020 and 1000050 are divisible by
        // 3, so the second and fifth calls throw.
        _clock.setCurrentTimeMillis(_clock.currentTimeMillis() + 10);
        if (_clock.currentTimeMillis() % 3 == 0)
          throw new IllegalStateException("boom");
        return "ok";
      }
    };
    @SuppressWarnings("unchecked")
    Callable<String> proxy = (Callable<String>) MethodInvocationTrackerProxy.createProxy(
        target, new Class[] {Callable.class}, _tracker, null);

    int errors = 0;
    for (int i = 0; i < 6; i++)
    {
      try
      {
        assertEquals("ok", proxy.call());
      }
      catch (IllegalStateException e)
      {
        errors++;
      }
    }
    assertEquals(2, errors);
    // The current totals count calls right away, while getCallStats shows only the last closed
    // interval.
    assertEquals(6, _tracker.getCurrentCallCountTotal());
    assertEquals(0, _tracker.getCurrentConcurrency());
    assertEquals(0, _tracker.getCallStats().getCallCount());   // interval still running

    // The clock goes from 1,000,060 to 1,060,060. This closes the interval at 1,060,000, a
    // boundary fixed from the start time rather than from the last call, and fires one rollover
    // event that is not a reset.
    _clock.addDuration(Timespan.parse("1m"));
    CallTracker.CallStats stats = _tracker.getCallStats();
    assertEquals(1, events.size());
    assertFalse(events.get(0).isReset());
    assertEquals(stats, events.get(0).getCallStats());
    assertEquals(6, stats.getCallCount());
    assertEquals(6, stats.getCallStartCount());
    assertEquals(2, stats.getErrorCount());
    assertEquals(1000000L + 60000L, stats.getIntervalEndTime());
    // Six calls over a 60 s interval give 0.1 calls per second. Every call lasted 10 ms, so the
    // maximum and average are both 10.
    assertEquals(6 / 60.0, stats.getCallsPerSecond(), 1e-9);
    assertEquals(10, stats.getCallTimeStats().getMaximum());
    assertEquals(10.0, stats.getCallTimeStats().getAverage(), 1e-9);
    assertTrue(TrackerUtil.toCallTimeString(stats).contains("CallCount=6, CallCountTotal=6"));
  }

  @Test
  public void aRolloverResetsTheIntervalCountsButNotTheTotals()
  {
    // This call stays open. The next one ends with an error in the first interval, and one more
    // call ends normally at 1,090,000, in the second interval.
    CallCompletion open = _tracker.startCall();
    _tracker.startCall().endCallWithError(new RuntimeException());
    _clock.addDuration(Timespan.parse("1m"));
    _clock.addDuration(Timespan.parse("30s"));
    _tracker.startCall().endCall();

    _clock.addDuration(Timespan.parse("30s"));   // second interval closes
    CallTracker.CallStats stats = _tracker.getCallStats();
    // The second interval, closed at 1,120,000, saw one call and no errors. The totals hold two
    // ended calls and one error, and the open call counts as outstanding.
    assertEquals(1, stats.getCallCount());
    assertEquals(0, stats.getErrorCount());
    assertEquals(2, stats.getCallCountTotal());
    assertEquals(1, stats.getErrorCountTotal());
    assertEquals(1, stats.getOutstandingCount());
    // The value 120000 equals the interval end, 1,120,000, minus the open call's start, 1,000,000.
    assertEquals(120000L, stats.getOutstandingStartTimeAvg());

    open.endCall();
    // After the first end a second end is ignored, so the error total stays at 1 while the call
    // total reaches 3.
    open.endCallWithError();   // a second end is ignored
    assertEquals(3, _tracker.getCurrentCallCountTotal());
    assertEquals(1, _tracker.getCurrentErrorCountTotal());

    final List<CallTrackerListener.SnapEvent> snaps = new ArrayList<CallTrackerListener.SnapEvent>();
    _tracker.addListener(new CallTrackerListener()
    {
      public void onSnap(SnapEvent event)
      {
        snaps.add(event);
      }
    });
    _tracker.reset();
    // The reset sends one snap marked as a reset. It carries the one call ended since the last
    // rollover, the late end of open. It then zeroes the totals and records the clock time.
    assertEquals(1, snaps.size());
    assertTrue(snaps.get(0).isReset());
    assertEquals(1, snaps.get(0).getStats().getCallCount());
    assertEquals(0, _tracker.getCurrentCallCountTotal());
    assertEquals(0, _tracker.getStats().getCallCountTotal());
    assertEquals(_clock.currentTimeMillis(), _tracker.getLastResetTime());
  }

  @Test
  public void executorTasksAreCountedAsQueueEntries() throws Exception
  {
    // A single-thread pool with an unbounded queue. Waiting on each get runs the tasks one after
    // another.
    ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    ThreadPoolTracker tracker = new ThreadPoolTracker(Timespan.parse("1m"), _clock, 100, pool);
    ExecutorService executor = new QueueTrackerExecutorService(pool, tracker);
    for (int i = 0; i < 3; i++)
      executor.submit(new Runnable() { public void run() { } }).get();
    executor.shutdown();
    assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    assertEquals(3, tracker.getCurrentEnqueueCountTotal());
    // The clock has not moved, so all three enqueues fall within the last second.
    assertEquals(3, tracker.getEnqueuesInLastSecond());

    // Closing the interval shows all three tasks taken from the queue, none left, and a pool that
    // never grew beyond one thread.
    _clock.addDuration(Timespan.parse("1m"));
    QueueTracker.QueueStats stats = tracker.getQueueStats();
    assertEquals(3, stats.getDequeueCount());
    assertEquals(0, stats.getOutstandingQueueSize());
    assertEquals(1, tracker.getThreadPoolStats().getThreadPoolSizeMax());
    assertTrue(TrackerUtil.toWaitTimeString(stats).contains("DequeueCount=3"));
  }

  @Test
  public void aRejectedTaskLeavesNoQueueEntry() throws Exception
  {
    ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    QueueTracker tracker = new QueueTrackerImpl(Timespan.parse("1m"), _clock, 100);
    ExecutorService executor = new QueueTrackerExecutorService(pool, tracker);
    // After shutdown the pool rejects new tasks, so submit and execute both throw.
    executor.shutdown();
    try
    {
      executor.submit(new Runnable() { public void run() { } });
      fail();
    }
    catch (RejectedExecutionException expected)
    {
    }
    try
    {
      executor.execute(new Runnable() { public void run() { } });
      fail();
    }
    catch (RejectedExecutionException expected)
    {
    }
    // After both rejections, no queue entry remains counted.
    assertEquals(0, tracker.getCurrentQueueSize());
  }
}
