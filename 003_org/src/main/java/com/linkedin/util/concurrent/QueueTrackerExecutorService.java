/*
 * Wraps a delegate ExecutorService so that every task handed in is reported to a QueueTracker.
 * Each entry point first calls enqueued() to get a QueueCompletion, then wraps the task so that
 * dequeued() runs at the start of its run or call. Where a Future comes back, it is wrapped so
 * that a successful cancel also calls dequeued(). If the delegate throws a RuntimeException while
 * accepting a task, the completion is dequeued before the exception is rethrown. Lifecycle methods
 * pass straight through to the delegate, and the batch methods pair tasks, completions and futures
 * by position.
 */
package com.linkedin.util.concurrent;

import com.linkedin.util.QueueTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.lorleto.util.config.ConfigHelper;

/**
 * A {@link java.util.concurrent.ExecutorService} implementation that delegates to another ExecutorService but
 * also keeps track of enqueue and dequeue statistics about the service by using a {@link QueueTracker}.
 */
public class QueueTrackerExecutorService implements ExecutorService
{
  /**
   * Runs every task; this class only adds tracking around it.
   */
  private final ExecutorService _executorService;
  /**
   * Each accepted task takes one QueueCompletion from this tracker.
   */
  private final QueueTracker _queueTracker;

  /**
   * Both collaborators come from a Config, whose getters pass each value through
   * ConfigHelper.getRequired.
   */
  public QueueTrackerExecutorService(Config config)
  {
    this(config.getExecutorService(), config.getQueueTracker());
  }

  public QueueTrackerExecutorService(ExecutorService executorService, QueueTracker queueTracker)
  {
    _executorService = executorService;
    _queueTracker = queueTracker;
  }

  public void shutdown()
  {
    _executorService.shutdown();
  }

  public List<Runnable> shutdownNow()
  {
    return _executorService.shutdownNow();
  }

  public boolean isShutdown()
  {
    return _executorService.isShutdown();
  }

  public boolean isTerminated()
  {
    return _executorService.isTerminated();
  }

  public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException
  {
    return _executorService.awaitTermination(timeout, unit);
  }

  public <T> Future<T> submit(Callable<T> task)
  {
    // The completion is taken before the delegate sees the task, so the wrapped task and the
    // returned future share the same completion.
    final QueueTracker.QueueCompletion queueCompletion = _queueTracker.enqueued();
    try
    {
      return new DecoratedFuture<T>(_executorService.submit(new DecoratedCallable(task, queueCompletion)), queueCompletion);
    }
    catch (RuntimeException e)
    {
      // The delegate refused the task, so no wrapper will ever dequeue it; this call balances the
      // enqueue before the exception goes on.
      queueCompletion.dequeued();
      throw e;
    }
  }

  public <T> Future<T> submit(Runnable task, T result)
  {
    final QueueTracker.QueueCompletion queueCompletion = _queueTracker.enqueued();
    try
    {
      return new DecoratedFuture<T>(_executorService.submit(new DecoratedRunnable(task, queueCompletion), result), queueCompletion);
    }
    catch (RuntimeException e)
    {
      queueCompletion.dequeued();
      throw e;
    }
  }

  public Future<?> submit(Runnable task)
  {
    final QueueTracker.QueueCompletion queueCompletion = _queueTracker.enqueued();
    try
    {
      return new DecoratedFuture(_executorService.submit(new DecoratedRunnable(task, queueCompletion)), queueCompletion);
    }
    catch (RuntimeException e)
    {
      queueCompletion.dequeued();
      throw e;
    }
  }

  public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException
  {
    // One completion is made per task, in iteration order; invokeAll returns futures in that same
    // order, which lets wrapCallables and wrapFutures pair them by index.
    List<QueueTracker.QueueCompletion> completions = enqueue(tasks.size());
    return wrapFutures(_executorService.<T>invokeAll(wrapCallables(tasks, completions)), completions);
  }

  public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException
  {
    List<QueueTracker.QueueCompletion> completions = enqueue(tasks.size());
    // On timeout the delegate cancels unfinished tasks. A task cancelled before it started never
    // reached its wrapper's dequeued call, so its completion is dequeued in the loop below. For
    // example, if the third of three tasks is still queued at timeout, its future is cancelled and
    // completions[2] is dequeued.
    List<Future<T>> futures = _executorService.<T>invokeAll(wrapCallables(tasks, completions), timeout, unit);
    int index = 0;
    for (Future<T> future : futures)
    {
      QueueTracker.QueueCompletion completion = completions.get(index++);
      if (future.isCancelled())
      {
        completion.dequeued();
      }
    }
    return wrapFutures(futures, completions);
  }

  public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException
  {
    List<QueueTracker.QueueCompletion> completions = enqueue(tasks.size());
    try
    {
      // The finally block dequeues every completion however the call ends: with a result, an
      // ExecutionException, an interrupt or a timeout.
      return _executorService.<T>invokeAny(wrapCallables(tasks, completions));
    }
    finally
    {
      for (QueueTracker.QueueCompletion completion : completions)
      {
        completion.dequeued();
      }
    }
  }

  public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
  {
    List<QueueTracker.QueueCompletion> completions = enqueue(tasks.size());
    try
    {
      return _executorService.<T>invokeAny(wrapCallables(tasks, completions), timeout, unit);
    }
    finally
    {
      for (QueueTracker.QueueCompletion completion : completions)
      {
        completion.dequeued();
      }
    }
  }

  public void execute(Runnable command)
  {
    // execute returns no future, so the run wrapper dequeues this task, or this method does if the
    // delegate rejects it by throwing.
    final QueueTracker.QueueCompletion queueCompletion = _queueTracker.enqueued();
    try
    {
      _executorService.execute(new DecoratedRunnable(command, queueCompletion));
    }
    catch (RuntimeException e)
    {
      queueCompletion.dequeued();
      throw e;
    }
  }

  /**
   * Returns one fresh completion per count; a count of zero gives an empty list.
   */
  private List<QueueTracker.QueueCompletion> enqueue(int count)
  {
    List<QueueTracker.QueueCompletion> completions = new ArrayList<QueueTracker.QueueCompletion>(count);
    for (int x = 0; x < count; x++)
    {
      completions.add(_queueTracker.enqueued());
    }
    return completions;
  }

  /**
   * Pairs the i-th callable in iteration order with the i-th completion, so completions must hold
   * at least as many entries as callables.
   */
  private <T> Collection<? extends Callable<T>> wrapCallables(Collection<? extends Callable<T>> callables,
                                                              List<QueueTracker.QueueCompletion> completions)
  {
    List<Callable<T>> wrappedCallables = new ArrayList<Callable<T>>(callables.size());
    int index = 0;
    for (Callable callable : callables)
    {
      wrappedCallables.add(new DecoratedCallable(callable, completions.get(index++)));
    }
    return wrappedCallables;
  }

  /**
   * Pairs the i-th future with the i-th completion, so that cancelling a returned future dequeues
   * the right task.
   */
  private <T> List<Future<T>> wrapFutures(List<Future<T>> futures, List<QueueTracker.QueueCompletion> completions)
  {
    List<Future<T>> wrappedFutures = new ArrayList<Future<T>>(futures.size());
    int index = 0;
    for (Future<T> future : futures)
    {
      wrappedFutures.add(new DecoratedFuture<T>(future, completions.get(index++)));
    }
    return wrappedFutures;
  }

  /**
   * dequeued() is called before the task body runs, so the tracker sees the task leave the queue
   * when it starts, not when it finishes. If the task throws, the dequeue has already happened.
   * toString returns the wrapped task's text.
   */
  private class DecoratedRunnable implements Runnable
  {
    private final Runnable _task;
    private final QueueTracker.QueueCompletion _queueCompletion;

    public DecoratedRunnable(Runnable task, QueueTracker.QueueCompletion queueCompletion)
    {
      _task = task;
      _queueCompletion = queueCompletion;
    }

    public void run()
    {
      _queueCompletion.dequeued();
      _task.run();
    }
    
    public String toString()
    {
      return _task.toString();
    }    
  }

  /**
   * Raw-typed counterpart of DecoratedRunnable for callables; it dequeues first and then returns
   * the wrapped call's result or lets its exception through.
   */
  private class DecoratedCallable implements Callable
  {
    private final Callable _task;
    private final QueueTracker.QueueCompletion _queueCompletion;

    public DecoratedCallable(Callable task, QueueTracker.QueueCompletion queueCompletion)
    {
      _task = task;
      _queueCompletion = queueCompletion;
    }

    public Object call() throws Exception
    {
      _queueCompletion.dequeued();
      return _task.call();
    }
  }

  /**
   * Only cancel adds behaviour; all other methods forward to the delegate future.
   */
  private class DecoratedFuture<T> implements Future<T>
  {
    private final Future<T> _future;
    private final QueueTracker.QueueCompletion _queueCompletion;

    private DecoratedFuture(Future<T> future, QueueTracker.QueueCompletion queueCompletion)
    {
      _future = future;
      _queueCompletion = queueCompletion;
    }

    public boolean cancel(boolean mayInterruptIfRunning)
    {
      // The completion is dequeued only when the delegate reports a successful cancel; a false
      // result leaves the tracker unchanged.
      boolean cancelled = _future.cancel(mayInterruptIfRunning);
      if (cancelled)
      {
        _queueCompletion.dequeued();
      }
      return cancelled;
    }

    public boolean isCancelled()
    {
      return _future.isCancelled();
    }

    public boolean isDone()
    {
      return _future.isDone();
    }

    public T get() throws InterruptedException, ExecutionException
    {
      return _future.get();
    }

    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
      return _future.get(timeout, unit);
    }
  }

  /**
   * Setter-populated holder for the delegate executor and tracker used by the Config constructor.
   */
  public static class Config
  {
    private ExecutorService _executorService;
    private QueueTracker _queueTracker;

    public ExecutorService getExecutorService()
    {
      return ConfigHelper.getRequired(_executorService);
    }

    public void setExecutorService(ExecutorService executorService)
    {
      _executorService = executorService;
    }

    public QueueTracker getQueueTracker()
    {
      return ConfigHelper.getRequired(_queueTracker);
    }

    public void setQueueTracker(QueueTracker queueTracker)
    {
      _queueTracker = queueTracker;
    }
  }
}
