/*
 * Wraps a generic StateConsumer so callers work with ServerState objects. start installs an
 * adapter listener that casts each received state and forwards it, while stop and getServerStates
 * delegate directly.
 */
package com.linkedin.util.asymcom.rmi;

import com.linkedin.util.asymcom.consumer.StateConsumer;
import com.linkedin.util.asymcom.consumer.StateConsumerException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public class ServerStateConsumer
{
  private final StateConsumer _stateConsumer;

  public ServerStateConsumer(StateConsumer stateConsumer)
  {
    _stateConsumer = stateConsumer;
  }

  public void start(final Listener listener) throws StateConsumerException
  {
    // Each cast throws ClassCastException inside the callback if the consumer delivers anything
    // other than a ServerState.
    _stateConsumer.start(new StateConsumer.Listener() {
      public void stateAdded(Serializable state)
      {
        listener.stateAdded((ServerState)state);
      }

      public void stateRemoved(Serializable state)
      {
        listener.stateRemoved((ServerState)state);
      }

      public void stateUpdated(Serializable state)
      {
        listener.stateUpdated((ServerState)state);
      }
    });
  }

  public void stop()
  {
    _stateConsumer.stop();
  }

  public Collection getServerStates()
  {
    // Returns the values of the consumer's state map as they are, without casting them to
    // ServerState.
    return _stateConsumer.getStates().values();
  }

  public static interface Listener
  {
    public void stateAdded(ServerState state);

    public void stateUpdated(ServerState state);

    public void stateRemoved(ServerState state);
  }
}
