/*
 * Keeps one server's mutable state, a service registry and a Status, and turns it into ServerState
 * snapshots for a StateProducer. startPublishingState sets a flag and sends the first snapshot.
 * While that flag is set, every status change, registration or removal republishes a fresh
 * snapshot. stopPublishingState clears the flag before telling the producer to stop, so changes
 * made while not publishing are only seen at the next start.
 */
package com.linkedin.util.asymcom.rmi;

import com.linkedin.util.asymcom.producer.StateProducer;
import com.linkedin.util.asymcom.producer.StateProducerException;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.Remote;
import java.util.HashMap;
import java.util.Map;

import org.lorleto.util.rmi.DirectAccessServiceLocator;
import org.lorleto.util.rmi.ServiceLocator;

public class ServerStateProvider
{
  private final HashMap _services = new HashMap();
  private ServerState.Status _status = ServerState.Status.ACTIVE;
  private final Serializable _uniqueKey;
  private final String _version;
  private final String _info;
  private final StateProducer _stateProducer;
  private boolean _publishing = false;

  public ServerStateProvider(Serializable uniqueKey, String version, String info, StateProducer stateProducer)
  {
    _uniqueKey = uniqueKey;
    _version = version;
    _info = info;
    _stateProducer = stateProducer;
  }

  public ServerState getServerState()
  {
    // A shallow clone gives each snapshot its own map, so later register and unregister calls do
    // not change states already published.
    return new ServerState(_uniqueKey, _version, _info, _status, (Map)_services.clone());
  }

  public ServerState.Status getStatus()
  {
    return _status;
  }

  public void setStatus(ServerState.Status status) throws StateProducerException, IOException
  {
    // Compares by identity: an equal but distinct Status object, such as new Status("S") while
    // SUSPENDED is set, counts as a change and is republished.
    if (status == _status)
      return;
    _status = status;
    if (_publishing)
    {
      _stateProducer.publishState(getServerState());
    }
  }

  public void registerService(String serviceName, ServiceLocator serviceLocator) throws StateProducerException, IOException
  {
    // Putting a name that is already present replaces its locator, and the snapshot is republished
    // either way.
    _services.put(serviceName, serviceLocator);
    if (_publishing)
    {
      _stateProducer.publishState(getServerState());
    }
  }

  public void registerService(String serviceName, Remote service) throws StateProducerException, IOException
  {
    registerService(serviceName, DirectAccessServiceLocator.createExtractStub(service));
  }

  public void unregisterService(String serviceName) throws StateProducerException, IOException
  {
    // An unknown name leaves the map unchanged but still triggers a publish while publishing.
    _services.remove(serviceName);
    if (_publishing)
    {
      _stateProducer.publishState(getServerState());
    }
  }

  public void startPublishingState() throws StateProducerException, IOException
  {
    _publishing = true;
    _stateProducer.startPublishingState(getServerState());
  }

  public void stopPublishingState() throws StateProducerException
  {
    _publishing = false;
    _stateProducer.stopPublishingState();
  }
}
