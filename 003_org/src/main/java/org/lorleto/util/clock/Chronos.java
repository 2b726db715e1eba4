package org.lorleto.util.clock;

/**
 * A stopwatch started at creation: tick gives the time since the previous tick (or the start),
 * getTotalTime the time since the start, both in milliseconds.
 */
public class Chronos
{
   private final long _start;
   private long _last;

   public Chronos()
   {
      _start = System.currentTimeMillis();
      _last = _start;
   }

   /** Milliseconds since the last tick (or since creation), and starts a new lap. */
   public long tick()
   {
      long now = System.currentTimeMillis();
      long res = now - _last;
      _last = now;
      return res;
   }

   /** Milliseconds since creation. */
   public long getTotalTime()
   {
      return System.currentTimeMillis() - _start;
   }
}
