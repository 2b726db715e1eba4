/*
 * tuneTo sets the station used for sending or filtering, and off releases the radio's resources.
 */
package com.linkedin.util.radio;

public interface Tuner
{
  void tuneTo(String station) throws RadioException;
  void off() throws RadioException;
}
