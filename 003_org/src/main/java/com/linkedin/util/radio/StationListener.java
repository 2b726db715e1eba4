/*
 * Callback SimpleReceiver fires the first time a station name is heard, and again after
 * clearFoundStations.
 */
package com.linkedin.util.radio;

public interface StationListener
{
  void heard(String station);
}
