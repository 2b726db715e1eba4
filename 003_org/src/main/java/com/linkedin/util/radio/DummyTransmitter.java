/*
 * Transmitter that sends nothing. Each of its four methods only writes a debug log line, so it
 * fits wherever a Transmitter is required but no network traffic should happen.
 */
package com.linkedin.util.radio;

import java.io.Serializable;

import org.lorleto.log.Log;

public class DummyTransmitter implements Transmitter
{
  /**
   * Only debug-level output comes from this class.
   */
  private static final Log _log = Log.getLog(DummyTransmitter.class.getName());

  @Override
  public void transmit(Serializable message) throws RadioException
  {
    _log.debug("Do nothing method transmit(Serializable) called");
  }

  @Override
  public void transmit(byte[] data) throws RadioException
  {
    _log.debug("Do nothing method transmit(byte[]) called");
  }

  @Override
  public void tuneTo(String station) throws RadioException
  {
    _log.debug("Do nothing method tuneTo(String) called");
  }

  @Override
  public void off() throws RadioException
  {
    _log.debug("Do nothing method off() called");
  }
}
