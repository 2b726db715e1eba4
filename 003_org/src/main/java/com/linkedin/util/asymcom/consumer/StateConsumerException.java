/*
 * Checked failure a StateConsumer may throw from start; extending AsymComException lets one catch
 * clause cover consumer and producer errors.
 */
package com.linkedin.util.asymcom.consumer;

import com.linkedin.util.asymcom.AsymComException;

public class StateConsumerException extends AsymComException
{
  public StateConsumerException()
  {
    super();
  }

  public StateConsumerException(Throwable cause)
  {
    super(cause);
  }

  public StateConsumerException(String message)
  {
    super(message);
  }

  public StateConsumerException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
