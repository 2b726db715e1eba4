/*
 * Tests JobManager and Job running tasks built from stacked decorators over a list of actions. The
 * tests cover listener events, the iteration limit, ids handed out by the manager, cancelling,
 * errors thrown by an action, and an interval wait cut short by an interrupt.
 */
package org.lorleto.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.lorleto.util.clock.Timespan;

public class JobTest
{
  /**
   * Each action appends its own name, a0 to a(n-1), so the events list shows which actions ran and
   * in what order.
   */
  private static List<Action> actions(final List<String> events, int n)
  {
    List<Action> res = new ArrayList<Action>();
    for (int i = 0; i < n; i++) {
      final String name = "a" + i;
      res.add(() -> events.add(name));
    }
    return res;
  }

  @Test
  public void managerRunsDecoratedTaskAndReportsItUnderItsId() throws Exception
  {
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    TaskListener listener = new TaskListener() {
      public void start(Task task) { events.add("start"); }
      public void end(Task task, TaskState state, Throwable throwable) { events.add("end " + state); }
    };
    // There are five actions, but CountedTask's 3 limits the run to a0–a2. The deadline is one
    // minute away, so TimedTask does not end the job early.
    Task task = new ListenableTask(
        new CountedTask(
            new ThrottledTask(
                new IntervalTask(
                    new ThreadFriendlyTask(
                        new TimedTask(new ListActionTask(actions(events, 5)), System.currentTimeMillis() + 60000)),
                    Timespan.parse("1ms")),
                1000.0),
            3),
        listener);

    JobManager manager = new JobManager();
    // The unnamed job is started first and gets id 0; the named one gets 1 (863).
    Job other = manager.startJob(new ListActionTask(new ArrayList<Action>()));
    Job job = manager.startJob(task, "list");
    job.waitForJob();
    other.waitForJob();

    JobReport report = job.getJobReport();
    assertTrue(report.isJobCompleted());
    assertEquals(3, report.getNbIterations());
    // The listener sees start, the three actions, then end with state COMPLETED.
    assertEquals(List.of("start", "a0", "a1", "a2", "end COMPLETED"), events);
    // each job filed by the manager carries its own id
    assertEquals(0, other.getJobReport().getJobId());
    assertEquals(1, report.getJobId());
    assertSame(job, manager.getJob("list"));
    try {
      // Reusing the id "list" is refused.
      manager.createJob(task, "list");
      fail();
    } catch (JobIdAlreadyUsedException e) {
      // expected
    }
  }

  @Test
  public void cancelledAndFailingJobsEndInTheirState() throws Exception
  {
    final JobReport[] called = new JobReport[1];
    List<String> events = Collections.synchronizedList(new ArrayList<String>());
    // The throttle keeps 100 actions from finishing before the cancel.
    Job slow = new Job.Builder(new ThrottledTask(new ListActionTask(actions(events, 100)), 0.2))
        .setJobId(7).setName("slow").setCallback(r -> called[0] = r).build();
    slow.start();
    while (events.isEmpty()) Thread.sleep(5);
    slow.cancelJob();
    // A true result means the job ended within 5000 ms.
    assertTrue(slow.waitForJob(5000));
    assertTrue(slow.getJobReport().isJobCanceled());
    // The callback receives the very report the job keeps.
    assertSame(slow.getJobReport(), called[0]);
    assertEquals(7, called[0].getJobId());

    List<Action> failing = new ArrayList<Action>();
    failing.add(() -> { throw new IllegalStateException("boom"); });
    Job job = new Job(new ListActionTask(failing));
    job.start();
    job.waitForJob();
    // The exception thrown by the action puts the job in error and is kept as its throwable.
    assertTrue(job.getJobReport().isJobInError());
    assertEquals("boom", job.getJobReport().getThrowable().getMessage());
  }

  @Test
  public void intervalWaitEndsOnInterrupt() throws Exception
  {
    IntervalTask task = new IntervalTask(new ListActionTask(actions(new ArrayList<String>(), 3)), Timespan.parse("10s"));
    task.start();
    // The interrupt flag is set first, so the 10 s interval wait in iterate throws
    // InterruptedException instead of sleeping.
    Thread.currentThread().interrupt();
    try
    {
      task.iterate();
      fail();
    }
    catch (InterruptedException expected)
    {
    }
    finally
    {
      // Clears the flag so that later code on this thread is not interrupted.
      Thread.interrupted();
    }
  }
}
