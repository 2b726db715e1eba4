/*
 * Shifts another clock by a fixed millisecond offset. The factory methods compute the offset once,
 * as the gap between a reference clock and the wrapped one, so later readings track the reference
 * while advancing at the wrapped clock's rate.
 */
package org.lorleto.util.clock;

/**
 * A clock that returns the time of another clock shifted by a fixed offset
 * in milliseconds.
 */
public class OffsettedClock extends BaseClock
{
   static final long serialVersionUID = 1L;
   private final Clock _clock;
   private final long _offset;

   public OffsettedClock(Clock clock, long offset)
   {
      _clock = clock;
      _offset = offset;
   }

   @Override
   public long currentTimeMillis()
   {
      return _clock.currentTimeMillis() + _offset;
   }

   public Clock getClock()
   {
      return _clock;
   }

   public long getOffset()
   {
      return _offset;
   }

   @Override
   public String toString()
   {
      return super.toString() + ", offset=" + _offset;
   }

   public static OffsettedClock createFromReference(Clock reference, Clock clock)
   {
      // Example: if the reference reads 5000 and the clock reads 3000, the offset is 2000, so the
      // new clock reads 5000 at that moment.
      return new OffsettedClock(clock, reference.currentTimeMillis() - clock.currentTimeMillis());
   }

   public static OffsettedClock createFromReference(Clock reference)
   {
      return createFromReference(reference, new SystemClock());
   }
}
