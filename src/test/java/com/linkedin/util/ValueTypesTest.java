/*
 * Checks a range of small utilities one after another: adding date durations, reading XML values
 * by path, FNV hashing, a size-bounded sorted set, an int queue, a state machine, batching,
 * searching an exception's cause chain and a proxy that stops working once destroyed. Each step
 * builds its own objects, so no state carries from one check to the next and their order does not
 * matter. The second test checks that batching keeps duplicate items and that equal Durations
 * behave alike in a hash set.
 */
package com.linkedin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.linkedin.util.batch.BatchableCall;
import com.linkedin.util.batch.Batcher;
import com.linkedin.util.hash.FNVHashingStrategy;
import com.linkedin.util.shutdown.DestroyHandler;
import com.linkedin.util.shutdown.DestroyHandlerProxy;
import com.linkedin.util.statemachine.InvalidStateTransitionException;
import com.linkedin.util.statemachine.StateMachine;
import com.linkedin.util.statemachine.StateMachineDesc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class ValueTypesTest
{
  @Test
  public void valueTypesAndHelpersDoTheirWork() throws Throwable
  {
    // GregorianCalendar months are zero-based, so 1 is February and 3 is April: two months added
    // to February 6, 2004 must give April 6, 2004.
    assertEquals(new GregorianCalendar(2004, 3, 6).getTime(),
        new Duration(2, Duration.DurationType.MONTH).addDurationTo(new GregorianCalendar(2004, 1, 6).getTime()));
    // Fourteen months are one year and two months, and the expected 1 means only whole years
    // count.
    assertEquals(1, Duration.createFromMonths(14).getYearFraction());
    assertEquals(1, new Duration(400, Duration.DurationType.DAY).getMonthFraction());

    org.w3c.dom.Document doc = XMLUtils.getDocumentNode("<a><b>x</b><b>y</b></a>", org.lorleto.log.Log.getLog("xml"));
    // Both b elements match the path, and the returned array holds their texts in document order.
    assertEquals(Arrays.asList("x", "y"), Arrays.asList(XMLUtils.getDataValue("/a/b", doc, null, null, true)));

    // 64-bit FNV-1 of "a"
    assertEquals(0xaf63bd4c8601b7beL, new FNVHashingStrategy().hash("a"));

    // With a limit of 2 the set keeps only the two smallest values.
    LimitingSortedSet<Integer> smallest = new LimitingSortedSet<Integer>(2);
    smallest.add(5);
    smallest.add(1);
    // Adding 3 to {1, 5} pushes out 5, the largest value, and add returns the value it pushed out.
    assertEquals(Integer.valueOf(5), smallest.add(3));
    assertEquals(Integer.valueOf(3), smallest.last());

    // Values come out in the order they were put in.
    IntQueue queue = new IntQueue();
    queue.put(4);
    queue.put(2);
    assertEquals(4, queue.get());
    assertEquals(2, queue.get());
    assertTrue(queue.isEmpty());

    // From the start state "new" the machine may move to "open", but it may not move from "open"
    // back to "new": isValidStateChange returns false and changeState throws.
    StateMachine machine = new StateMachine(new StateMachineDesc(new String[][] {{"new", "open"}, {"open", "closed"}, {"closed"}}), "new");
    machine.changeState("open");
    assertFalse(machine.isValidStateChange("new"));
    try
    {
      machine.changeState("new");
      fail();
    }
    catch (InvalidStateTransitionException expected)
    {
    }

    // Twenty-five items in batches of 10 give two full batches and then the 5 items left over.
    List<Integer> items = new ArrayList<Integer>();
    for (int i = 0; i < 25; i++)
      items.add(i);
    final List<Integer> sizes = new ArrayList<Integer>();
    new Batcher(10).batch(items, new BatchableCall<Integer>()
    {
      public void call(Collection<Integer> batch)
      {
        sizes.add(batch.size());
      }
    });
    assertEquals(Arrays.asList(10, 10, 5), sizes);

    IOException cause = new IOException("disk");
    // The IOException sits two cause steps below the outer exception, so a depth of 2 finds it and
    // a depth of 1 stops at the IllegalStateException and returns null.
    assertSame(cause, ExceptionUtil.findException(new RuntimeException(new IllegalStateException(cause)), IOException.class, 2));
    assertNull(ExceptionUtil.findException(new RuntimeException(new IllegalStateException(cause)), IOException.class, 1));

    DestroyHandler handler = new DestroyHandler();
    // Calls pass through to the wrapped Runnable until handler.destroy(), and any call after that
    // throws a RuntimeException.
    Runnable guarded = (Runnable) DestroyHandlerProxy.createDestroyHandlerProxy(new Runnable() { public void run() { } }, handler);
    guarded.run();
    handler.destroy();
    try
    {
      guarded.run();
      fail();
    }
    catch (RuntimeException expected)
    {
    }
  }

  @Test
  public void equalItemsAreEachBatchedAndEqualDurationsHashAlike() throws Exception
  {
    final List<Integer> seen = new ArrayList<Integer>();
    // Twelve equal items must all reach call, with the first ten in one batch and the last two in
    // the next, so duplicates are not dropped.
    new Batcher(10).batch(Collections.nCopies(12, 7), new BatchableCall<Integer>()
    {
      public void call(Collection<Integer> batch)
      {
        seen.addAll(batch);
      }
    });
    assertEquals(Collections.nCopies(12, 7), seen);
    // Two Durations built separately must match inside a HashSet, which needs both equals and
    // hashCode to agree.
    assertTrue(new HashSet<Duration>(Arrays.asList(new Duration(3, Duration.DurationType.YEAR)))
        .contains(new Duration(3, Duration.DurationType.YEAR)));
  }
}
