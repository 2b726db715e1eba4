/*
 * Snapshot of one server: its unique key, version, info text, Status and a map from service names
 * to ServiceLocator values. ServerStateProvider builds it, and it travels as the Serializable
 * state through producers and consumers. Equality and hashing use every field, so two snapshots
 * match only when key, version, info, status and services all match.
 */
package com.linkedin.util.asymcom.rmi;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.lorleto.util.rmi.ServiceLocator;

public class ServerState implements Serializable
{
  private final Serializable _uniqueKey;
  private final String _version;
  private final String _info;
  private final Map _services;
  private final Status _status;

  /**
   * Status compares by its letter string, so a fresh new Status("A") equals ACTIVE, which matters
   * once instances are deserialized as new objects.
   */
  public static class Status implements Serializable
  {
    public static Status ACTIVE = new Status("A");
    public static Status SUSPENDED = new Status("S");

    private String _status;

    public Status(String status)
    {
      _status = status;
    }

    public String getStatus()
    {
      return _status;
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o) return true;
      if (!(o instanceof Status)) return false;

      Status status = (Status)o;

      if (_status != null ? !_status.equals(status._status) : status._status != null) return false;

      return true;
    }

    public int hashCode()
    {
      return (_status != null ? _status.hashCode() : 0);
    }

    public String toString()
    {
      return _status;
    }
  }


  /**
   * The map is stored as given, not copied; the provider passes a clone, so later registrations
   * there do not alter this snapshot.
   */
  public ServerState(Serializable uniqueKey, String version, String info, Status status, Map services)
  {
    _uniqueKey = uniqueKey;
    _version = version;
    _info = info;
    _services = services;
    _status = status;
  }

  public Iterator getServicesName()
  {
    return _services.keySet().iterator();
  }

  public ServiceLocator getService(String name)
  {
    // Values must be ServiceLocator instances or the cast throws ClassCastException; a name that
    // was never registered yields null.
    return (ServiceLocator)_services.get(name);
  }

  public Status getStatus()
  {
    return _status;
  }

  public String getInfo()
  {
    return _info;
  }

  public Serializable getUniqueKey()
  {
    return _uniqueKey;
  }

  public String getVersion()
  {
    return _version;
  }

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof ServerState)) return false;
    ServerState serverState = (ServerState)o;

    if (_info != null ? !_info.equals(serverState._info) : serverState._info != null) return false;
    // Only _info is null-checked; services, status, key and version must be non-null, or equals
    // and hashCode throw NullPointerException.
    if (!_services.equals(serverState._services)) return false;
    if (!_status.equals(serverState._status)) return false;
    if (!_uniqueKey.equals(serverState._uniqueKey)) return false;
    if (!_version.equals(serverState._version)) return false;

    return true;
  }

  public int hashCode()
  {
    int result;
    result = _uniqueKey.hashCode();
    result = 29 * result + _version.hashCode();
    result = 29 * result + (_info != null ? _info.hashCode() : 0);
    result = 29 * result + _services.hashCode();
    result = 29 * result + _status.hashCode();
    return result;
  }
}
