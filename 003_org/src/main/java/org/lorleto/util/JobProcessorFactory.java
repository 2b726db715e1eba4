package org.lorleto.util;

/**
 * Supplies the JobProcessor threads and may be given each one back to clean up.
 */
public interface JobProcessorFactory
{
  /**
   * Get a new processor.
   */
  JobProcessor createJobProcessor()
    throws JobProcessorCreationFailedException;

  /**
   * Destroy a processor.
   * Give a chance to the factory to do some cleanup.
   * This is implemented here for completeness, but may not be used
   * depending on the factory implementation that is being used.
   */
  void destroyJobProcessor(JobProcessor processor);

  /**
   * Unchecked, so callers of createJobProcessor are not forced to catch it.
   */
  public class JobProcessorCreationFailedException
    extends RuntimeException
  {
    public JobProcessorCreationFailedException(){super();}
    public JobProcessorCreationFailedException(String msg){super(msg);}
  }
}
