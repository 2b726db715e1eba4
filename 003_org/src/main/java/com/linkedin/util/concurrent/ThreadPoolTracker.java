/*
 * Tracks a ThreadPoolExecutor's active threads, pool size, queue size and remaining queue capacity
 * on top of the inherited queue tracking. Every enqueue, and every dequeue reported through the
 * wrapped completion it returns, samples the executor and folds the readings into running maxima,
 * plus a running minimum for remaining capacity, under this object's monitor. When the inherited
 * tracker fires a stats rollover, the listener registered in the constructor copies those extremes
 * into a new immutable ThreadPoolStats, which getThreadPoolStats then returns. It then reseeds the
 * extremes from live readings, and destroy unregisters that listener.
 */
package com.linkedin.util.concurrent;

import com.linkedin.util.QueueTracker;
import com.linkedin.util.QueueTrackerImpl;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.lorleto.util.Destroyable;
import org.lorleto.util.clock.Clock;
import org.lorleto.util.clock.Timespan;
import org.lorleto.util.config.ConfigHelper;

/**
 * extends QueueTracker so that we can track enqueued Runnables and
 * their waitTime.  Also tracks certain statistics specific to a
 * ThreadPoolExecutor
 */
public class ThreadPoolTracker extends QueueTrackerImpl implements Destroyable
{
  private final ThreadPoolExecutor _threadPoolExecutor;
  /**
   * Captured once at construction, so every later size and capacity reading comes from this queue
   * object.
   */
  private final BlockingQueue<Runnable> _queue;
  private final QueueTracker.StatsRolloverEventListener _listener;
  /**
   * Last published snapshot, replaced as a whole on each rollover rather than changed in place, so
   * a reader always gets four values from the same period.
   */
  private ThreadPoolStats _threadPoolStats;
  /**
   * Extremes since the last rollover or reset, written only inside synchronized blocks; remaining
   * capacity is kept as a minimum because less room means more load.
   */
  private int _threadPoolActiveCountMax;
  private int _threadPoolSizeMax;
  private int _threadPoolQueueSizeMax;
  private int _threadPoolQueueRemainingCapacityMin;

  public ThreadPoolTracker(Config config)
  {
    this(config.getInterval(), config.getClock(), config.getEnqueuesInLastSecondPrecision(), config.getThreadPoolExecutor());
  }
  
  public ThreadPoolTracker(Timespan interval, Clock clock, int enqueuesInLastSecondPrecision, ThreadPoolExecutor threadPoolExecutor)
  {
    super(interval, clock, enqueuesInLastSecondPrecision);
    _threadPoolExecutor = threadPoolExecutor;
    _queue = threadPoolExecutor.getQueue();
    // Seeds the extremes and publishes a first snapshot before the listener exists, so
    // getThreadPoolStats returns a non-null snapshot from the end of construction on.
    rollOverStats(true);
    
    _listener = new QueueTracker.StatsRolloverEventListener()
    {
      @Override
      public void onStatsRollover(QueueTracker.StatsRolloverEvent statsRolloverEvent)
      {
        // The event's reset flag is passed through: on reset the published snapshot holds only
        // current readings instead of the extremes gathered since the last rollover.
        rollOverStats(statsRolloverEvent.isReset());
      }
    };
    addStatsRolloverEventListener(_listener);
  }
  
  @Override
  public void destroy()
  {
    // Only unregisters the rollover listener; the executor and its queue are left as they are.
    removeStatsRolloverEventListener(_listener);
  }
  
  @Override
  public void reset()
  {
    super.reset();
    // Reseeds the extremes from current readings but keeps the published snapshot until the next
    // rollover replaces it.
    resetLocalStats();
  }
  
  public ThreadPoolStats getThreadPoolStats()
  {
    return _threadPoolStats;
  }
  
  public int getThreadPoolMaximumSize()
  {
    return _threadPoolExecutor.getMaximumPoolSize();
  }
  
  public int getCurrentThreadPoolQueueSize()
  {
    return _queue.size();
  }

  public int getCurrentThreadPoolQueueRemainingCapacity()
  {
    return _queue.remainingCapacity();
  }
  
  public int getCurrentThreadPoolSize()
  {
    // java doc says should only be called in testing and monitoring.
    // Additionally, the implementation can be slow because it uses a
    // lock to get at the pool size in the implementation. So we
    // should be using this method very carefully.
    
    // warning: this is lazily reclaimed!
    return _threadPoolExecutor.getPoolSize();
  }
  
  public int getCurrentThreadPoolActiveCount()
  {
    return _threadPoolExecutor.getActiveCount();
  }

  public int getCurrentThreadPoolMaximumSize()
  {
    return _threadPoolExecutor.getMaximumPoolSize();
  }

  @Override
  public QueueTracker.QueueCompletion enqueued()
  {
    // Samples the pool before the inherited bookkeeping, then wraps the completion so the matching
    // dequeue samples again; both ends of a task's wait feed the extremes.
    updateStats();
    return new QueueCompletionWrapper(super.enqueued());
  }

  /**
   * Adds a pool sample to each completion callback, then forwards the call unchanged to the
   * inherited completion.
   */
  private class QueueCompletionWrapper implements QueueTracker.QueueCompletion
  {
    private final QueueTracker.QueueCompletion _queueCompletion;
    
    public QueueCompletionWrapper(QueueTracker.QueueCompletion queueCompletion)
    {
      _queueCompletion = queueCompletion;
    }
    
    @Override
    public void dequeued()
    {
      updateStats();
      _queueCompletion.dequeued();
    }

    @Override
    public void dequeuedWithError()
    {
      updateStats();
      _queueCompletion.dequeuedWithError();
    }

    @Override
    public void dequeuedWithError(Throwable error)
    {
      updateStats();
      _queueCompletion.dequeuedWithError(error);
    }
  }

  private void updateStats()
  {
    // All four readings are taken before entering the monitor, so executor and queue calls never
    // run while this object's monitor is held; the values may therefore come from slightly
    // different moments.
    int threadPoolActiveCount = getCurrentThreadPoolActiveCount();
    int threadPoolSize = getCurrentThreadPoolSize();
    int threadPoolQueueSize = getCurrentThreadPoolQueueSize();
    int threadPoolQueueRemainingCapacity = getCurrentThreadPoolQueueRemainingCapacity();
    synchronized(this)
    {
      if(threadPoolActiveCount > _threadPoolActiveCountMax)
      {
        _threadPoolActiveCountMax = threadPoolActiveCount;
      }
      if(threadPoolSize > _threadPoolSizeMax)
      {
        _threadPoolSizeMax = threadPoolSize;
      }
      if(threadPoolQueueSize > _threadPoolQueueSizeMax)
      {
        _threadPoolQueueSizeMax = threadPoolQueueSize;
      }
      // Example: a bounded queue of capacity 100 sampled at sizes 3, 40 and 12 ends the period
      // with QueueSizeMax 40 and RemainingCapacityMin 60.
      if(threadPoolQueueRemainingCapacity < _threadPoolQueueRemainingCapacityMin)
      {
        _threadPoolQueueRemainingCapacityMin = threadPoolQueueRemainingCapacity;
      }
    }
  }

  private void rollOverStats(boolean reset)
  {
      synchronized(this)
      {
        // With reset the extremes are reseeded first, so the snapshot built next reflects only the
        // readings taken at this moment.
        if(reset)
        {
          resetLocalStats();
        }
      _threadPoolStats = new ThreadPoolStats(_threadPoolActiveCountMax,
                                             _threadPoolSizeMax,
                                             _threadPoolQueueSizeMax,
                                             _threadPoolQueueRemainingCapacityMin);
      // Reseeds after publishing so the next period starts from live readings rather than the old
      // extremes or zero, and a quiet period still reports the pool's present state.
      resetLocalStats();
    }
  }
  
  private void resetLocalStats()
  {
    synchronized(this)
    {
      _threadPoolActiveCountMax = getCurrentThreadPoolActiveCount();
      _threadPoolSizeMax = getCurrentThreadPoolSize();
      _threadPoolQueueSizeMax = getCurrentThreadPoolQueueSize();
      _threadPoolQueueRemainingCapacityMin = getCurrentThreadPoolQueueRemainingCapacity();
    }
  }
  
  /** Statistics for a thread pool.  This class must remain immutable. */
  public static class ThreadPoolStats
  {
    private final int _threadPoolActiveCountMax;
    private final int _threadPoolSizeMax;
    private final int _threadPoolQueueSizeMax;
    private final int _threadPoolQueueRemainingCapacityMin;
    
    /**
     * Values are stored exactly as given; nothing checks that they agree with one another.
     */
    public ThreadPoolStats(int threadPoolActiveCountMax,
                           int threadPoolSizeMax,
                           int threadPoolQueueSizeMax,
                           int threadPoolQueueRemainingCapacityMin)
    {
      _threadPoolActiveCountMax = threadPoolActiveCountMax;
      _threadPoolSizeMax = threadPoolSizeMax;
      _threadPoolQueueSizeMax = threadPoolQueueSizeMax;
      _threadPoolQueueRemainingCapacityMin = threadPoolQueueRemainingCapacityMin;
    }

    public int getThreadPoolActiveCountMax()
    {
      return _threadPoolActiveCountMax;
    }

    public int getThreadPoolSizeMax()
    {
      return _threadPoolSizeMax;
    }

    public int getThreadPoolQueueSizeMax()
    {
      return _threadPoolQueueSizeMax;
    }

    public int getThreadPoolQueueRemainingCapacityMin()
    {
      return _threadPoolQueueRemainingCapacityMin;
    }
    
  }
  
  /**
   * Adds the executor to the inherited interval, clock and precision settings that the
   * single-argument tracker constructor reads.
   */
  public static class Config extends QueueTrackerImpl.Config
  {
    private ThreadPoolExecutor _threadPoolExecutor;
    
    public ThreadPoolExecutor getThreadPoolExecutor()
    {
      return ConfigHelper.getRequired(_threadPoolExecutor);
    }
  
    public void setThreadPoolExecutor(ThreadPoolExecutor threadPoolExecutor)
    {
      _threadPoolExecutor = threadPoolExecutor;
    }
  
  }

}
