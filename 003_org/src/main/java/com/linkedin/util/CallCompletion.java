package com.linkedin.util;

/**
 * Handle for one call started on a {@link CallTracker}. The caller ends it once, with endCall on
 * success or endCallWithError on failure; any later end is ignored.
 */
public interface CallCompletion
{
  /**
   * Record the successful end of the call
   */
  void endCall();

  /**
   * Record the end of the call as an error
   */
  void endCallWithError();

  /**
   * Record the end of the call as an error
   *
   * @param cause reason for the error
   */
  void endCallWithError(Throwable cause);
}
