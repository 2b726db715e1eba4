/*
 * Keeps per-event long counts in a HashMap that each method reads or swaps under the instance
 * lock; record(String) is the one place a count grows, and the bulk form repeats it.
 */
package com.linkedin.util.stats;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.lorleto.log.Log;

/**
 * Unseen events read as 0. The map holds boxed Longs; get, getAll, record and reset synchronize on
 * this instance. getAll returns a read-only copy.
 */
public class CounterImpl implements Counter
{
  private static final Log _log =
    Log.getLog(CounterImpl.class.getName());
  
  private Map<String, Long> _counters;
  
  public CounterImpl()
  {
    // Reuses reset() to create the first empty map.
    reset();
  }
  
  public synchronized long get(String event)
  {
    return _counters.containsKey(event) ? _counters.get(event) : 0L;
  }

  public synchronized Map<String, Long> getAll()
  {
    return Collections.unmodifiableMap(new HashMap<String, Long>(_counters));
  }

  public synchronized long record(String event)
  {
    long value = 0L;
    if(_counters.containsKey(event))
    {
      value = _counters.get(event).longValue();
    }
    
    if(value == Long.MAX_VALUE)
    {
      // On overflow the counter restarts instead of throwing
      value = 0;
      _log.warn("******* Counter for event " + event + " overflew. It has been reset! *******");
    }
    value = value + 1;
    
    _counters.put(event, value);
    
    return value;
  }

  /**
   * A zero or negative count changes nothing and returns 0; otherwise this calls record count
   * times, so count 3 on a value of 5 returns 8, and a wrap can happen mid-loop.
   */
  public synchronized long record(String metric, int count)
  {
    long totalCount = 0L;
    
    if(count > 0)
    {
      for(int i = 0; i < count; i++)
      {
        totalCount = record(metric);
      }
    }
    return totalCount;
  }

  public synchronized long reset(String event)
  {
    return _counters.containsKey(event) ? _counters.remove(event).longValue() : 0L;
  }

  public synchronized Map<String, Long> reset()
  {
    // Hands back the old map itself rather than a copy; since the field now points at a fresh map,
    // the caller has sole use of it.
    Map<String, Long> res = _counters;
    _counters = new HashMap<String, Long>();
    return res;
  }
}
