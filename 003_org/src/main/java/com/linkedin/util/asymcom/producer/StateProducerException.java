/*
 * Checked failure from StateProducer methods; extending AsymComException lets one catch clause
 * cover producer and consumer errors alike.
 */
package com.linkedin.util.asymcom.producer;

import com.linkedin.util.asymcom.AsymComException;

public class StateProducerException extends AsymComException
{
  public StateProducerException()
  {
    super();
  }

  public StateProducerException(Throwable cause)
  {
    super(cause);
  }

  public StateProducerException(String message)
  {
    super(message);
  }

  public StateProducerException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
