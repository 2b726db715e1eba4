package com.linkedin.exceptions;

/**
 * Checked exception for a failure inside a module; the message names the module.
 */
public class InternalException extends Exception
{
  private static final long serialVersionUID = 1L;

  public InternalException(String module)
  {
    super(module);
  }

  public InternalException(String module, Throwable cause)
  {
    super(module + ": " + cause, cause);
  }
}
