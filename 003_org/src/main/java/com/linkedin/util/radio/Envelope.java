/*
 * Wrapper that SimpleTransmitter pickles for each object it sends. It pairs the sender's station
 * and payload with a freshly generated ObjID. SimpleReceiver reads the station to filter and track
 * senders, and the id to drop repeats.
 */
package com.linkedin.util.radio;

import java.io.Serializable;
import java.rmi.server.ObjID;

class Envelope implements Serializable
{
  private final String _station;
  private final Serializable _payload;
  private final ObjID _messageId;

  Envelope(String station, Serializable payload)
  {
    super();
    _station = station;
    _payload = payload;
    _messageId = createMessageId();
  }

  public String getStation()
  {
    return _station;
  }

  public Serializable getPayload()
  {
    return _payload;
  }

  public ObjID getMessageId()
  {
    return _messageId;
  }

  private ObjID createMessageId()
  {
    return new ObjID();
  }

  @Override
  public boolean equals(Object that)
  {
    // Identity rests only on the generated id, so two envelopes with equal station and payload
    // still differ.
    return that instanceof Envelope ? _messageId.equals(((Envelope)that)._messageId) : false;
  }

  @Override
  public int hashCode()
  {
    return _messageId.hashCode();
  }
}
