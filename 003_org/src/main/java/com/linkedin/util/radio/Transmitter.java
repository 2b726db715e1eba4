/*
 * Tuner that sends either a serializable object or raw bytes to its group.
 */
package com.linkedin.util.radio;

import java.io.Serializable;

public interface Transmitter extends Tuner
{
  void transmit(Serializable message) throws RadioException;
  void transmit(byte[] data) throws RadioException;
}
