package com.linkedin.util.rmi;

import com.linkedin.exceptions.InternalException;

/**
 * Remote services implement this so clients can probe them with ping before relying on them.
 */
public interface RemoteService
{
  /**
   * Check liveness of this service, so that technical client doesn't have to
   * guess if this service is UP.
   *
   * @throws InternalException if the service is down.
   */
  public void ping() throws InternalException;
}
