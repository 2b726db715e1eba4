package com.linkedin.exceptions;

/**
 * A server could not be reached; getServer names it and the cause tells why.
 */
public class UnavailableServerException extends InternalException
{
  private static final long serialVersionUID = 1L;

  private final String _server;

  public UnavailableServerException(String module, String server, Throwable cause)
  {
    super(module, cause);
    _server = server;
  }

  public String getServer()
  {
    return _server;
  }
}
