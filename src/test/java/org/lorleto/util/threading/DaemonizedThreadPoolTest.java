/*
 * Tests that DaemonizedThreadPool runs its tasks on daemon threads named with a Daemon prefix, and
 * its shutdown rules, plus SimpleWeakLinkedList dropping collected elements. waitForShutdown is
 * refused before shutdown; after it, a timed wait throws TimeOutException while a task still runs,
 * and the untimed one returns once the task ends. The weak list test keeps a strong reference to
 * one element and forces collections until iteration sees only that one.
 */
package org.lorleto.util.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.lorleto.util.TimeOutException;

public class DaemonizedThreadPoolTest
{
  @Test
  public void scheduledTasksRunOnDaemonThreads() throws Exception
  {
    DaemonizedThreadPool pool = new DaemonizedThreadPool(2);
    try
    {
      // The task returns its own thread so the test can inspect the worker that ran it; get bounds
      // the wait at 5 s.
      Thread worker = pool.schedule(() -> Thread.currentThread(), 10, TimeUnit.MILLISECONDS).get(5, TimeUnit.SECONDS);
      assertTrue(worker.isDaemon());
      assertTrue(worker.getName().startsWith("Daemon "));
    }
    finally
    {
      pool.shutdown();
    }
  }

  @Test
  public void waitForShutdownWaitsForRunningTasks() throws Exception
  {
    DaemonizedThreadPool pool = new DaemonizedThreadPool(1);
    try
    {
      // Before shutdown, waitForShutdown throws IllegalStateException.
      pool.waitForShutdown();
      fail();
    }
    catch (IllegalStateException expected)
    {
    }
    AtomicBoolean done = new AtomicBoolean();
    // The 500 ms sleep keeps the task running well past the 50 ms wait below.
    pool.execute(() -> { try { Thread.sleep(500); done.set(true); } catch (InterruptedException e) { } });
    pool.shutdown();
    try
    {
      // Shutdown lets the running task finish, so 50 ms is too short and the wait times out.
      pool.waitForShutdown(50);
      fail();
    }
    catch (TimeOutException expected)
    {
    }
    pool.waitForShutdown();
    // The untimed wait returned only after the task set done.
    assertTrue(done.get());
  }

  @Test
  public void weakListDropsCollectedElements() throws Exception
  {
    SimpleWeakLinkedList<Object> list = new SimpleWeakLinkedList<Object>();
    Object kept = new Object();
    list.add(kept);
    // This element has no strong reference, so the collector may clear it.
    list.add(new Object());
    // Up to 50 collection attempts, 10 ms apart, until only the kept element is live, since one
    // System.gc call need not clear it.
    for (int i = 0; i < 50 && countLive(list) > 1; i++)
    {
      System.gc();
      Thread.sleep(10);
    }
    Iterator<Object> it = list.iterator();
    assertTrue(it.hasNext());
    assertEquals(kept, it.next());
    assertFalse(it.hasNext());
    // the full pass pruned the cleared reference
    assertEquals(1, list.size());
    // remove finds the kept element, after which the list is empty.
    assertTrue(list.remove(kept));
    assertTrue(list.isEmpty());
  }

  /**
   * Counts the elements that iteration yields; the full pass over the list also prunes cleared
   * entries, as the size check in the test shows.
   */
  private static int countLive(SimpleWeakLinkedList<Object> list)
  {
    List<Object> live = new ArrayList<Object>();
    for (Object o : list)
      live.add(o);
    return live.size();
  }
}
