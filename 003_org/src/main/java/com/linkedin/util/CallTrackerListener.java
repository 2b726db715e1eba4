package com.linkedin.util;

/**
 * Told by a {@link CallTracker} of each closed interval.
 */
public interface CallTrackerListener
{
  void onSnap(SnapEvent event);

  public static class SnapEvent
  {
    private final CallTrackerStats _stats;
    private final boolean _reset;

    public SnapEvent(CallTrackerStats stats, boolean reset)
    {
      _stats = stats;
      _reset = reset;
    }

    public CallTrackerStats getStats()
    {
      return _stats;
    }

    /**
     * @return true when the interval was closed by a reset rather than by its end
     */
    public boolean isReset()
    {
      return _reset;
    }
  }
}
