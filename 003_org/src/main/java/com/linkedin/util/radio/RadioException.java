/*
 * Checked failure for radio operations, often wrapping the IOException behind it.
 */
package com.linkedin.util.radio;

public class RadioException extends Exception
{

  public RadioException(Throwable e)
  {
    super(e);
  }

  public RadioException(String reason)
  {
    super(reason);
  }

  public RadioException(String reason, Throwable e)
  {
    super(reason, e);
  }

}
