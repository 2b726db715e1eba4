package com.linkedin.util;

/**
 * Interface for tracking method invocations.  An interface that would be used
 * by an invoker to let a tracker know it's about to perform an operation
 * that's to be tracked.
 */
public interface MethodInvocationTracker
{
  /**
   * The returned CallCompletion is closed by the caller with endCall or endCallWithError once the
   * operation finishes.
   */
  public CallCompletion startCall();
}
