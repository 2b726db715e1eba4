/*
 * Contract for receiving published states: start registers one listener told of each added,
 * updated or removed state, and getStates returns the states as a map.
 */
package com.linkedin.util.asymcom.consumer;

import java.io.Serializable;
import java.util.Map;

public interface StateConsumer
{
  public void start(Listener listeners) throws StateConsumerException;

  public void stop();

  public Map getStates();

  public static interface Listener
  {
    public void stateAdded(Serializable state);

    public void stateUpdated(Serializable state);

    public void stateRemoved(Serializable state);
  }
}
