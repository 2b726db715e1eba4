package com.linkedin.exceptions;

/**
 * The server refused the call because it has too much to do; the call may be tried elsewhere.
 */
public class ServerBusyException extends InternalException
{
  private static final long serialVersionUID = 1L;

  public ServerBusyException(String module)
  {
    super(module);
  }
}
