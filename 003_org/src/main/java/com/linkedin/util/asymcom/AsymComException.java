/*
 * Common checked exception base for state producer and consumer failures, offering the four
 * standard Exception constructors.
 */
package com.linkedin.util.asymcom;

public class AsymComException extends Exception
{
  public AsymComException()
  {
    super();
  }

  public AsymComException(Throwable cause)
  {
    super(cause);
  }

  public AsymComException(String message)
  {
    super(message);
  }

  public AsymComException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
