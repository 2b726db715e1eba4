package com.linkedin.util;

/**
 * Various possible states during a visit 
 */
public enum VisitorState
{
  /**
   * Ordinals follow declaration order, so reordering changes ordinal() and compareTo.
   */
  visitNotStarted,
  visitInProgress,
  visitCompleted
}
