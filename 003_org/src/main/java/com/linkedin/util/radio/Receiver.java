/*
 * Tuner that hands incoming messages to a listener and keeps a resettable set of stations heard.
 */
package com.linkedin.util.radio;

import java.util.Set;

public interface Receiver extends Tuner
{
  void setMessageListener(MessageListener listener);
  void setStationListener(StationListener listener);
  Set<String> getFoundStations();
  void clearFoundStations();
}
