package com.linkedin.util;

import java.util.Arrays;

import org.lorleto.util.clock.Clock;

/**
 * Counts calls over the last second in a ring of buckets, each covering 1000 / buckets ms. More
 * buckets give a finer edge to the second.
 */
public class CallsInLastSecondTracker
{
  private final Clock _clock;
  private final long _bucketWidth;
  // The absolute bucket number (time / width) each slot counts for, and its count.
  private final long[] _bucketIds;
  private final int[] _counts;

  public CallsInLastSecondTracker(int buckets, Clock clock)
  {
    _clock = clock;
    _bucketWidth = Math.max(1, 1000 / buckets);
    _bucketIds = new long[buckets];
    _counts = new int[buckets];
    Arrays.fill(_bucketIds, Long.MIN_VALUE);
  }

  public synchronized void addCall()
  {
    long id = _clock.currentTimeMillis() / _bucketWidth;
    int slot = (int) Math.floorMod(id, (long) _bucketIds.length);
    if (_bucketIds[slot] != id)
    {
      _bucketIds[slot] = id;
      _counts[slot] = 0;
    }
    _counts[slot]++;
  }

  public synchronized int getCallsInLastSecond()
  {
    long id = _clock.currentTimeMillis() / _bucketWidth;
    int calls = 0;
    for (int i = 0; i < _bucketIds.length; i++)
    {
      if (_bucketIds[i] > id - _bucketIds.length && _bucketIds[i] <= id)
      {
        calls += _counts[i];
      }
    }
    return calls;
  }
}
