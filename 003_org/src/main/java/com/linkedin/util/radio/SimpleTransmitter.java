/*
 * Sends to the tuner's multicast group and port through the shared socket. Raw bytes go out as
 * they are. Objects are wrapped in an Envelope stamped with the current station and pickled first.
 * Either way, data of packetSize bytes or more is refused before sending, and I/O failures surface
 * as RadioException.
 */
package com.linkedin.util.radio;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.MulticastSocket;

public class SimpleTransmitter extends SimpleTuner implements Transmitter
{
  public SimpleTransmitter(Config config) throws RadioException
  {
    super(config);
  }

  public SimpleTransmitter(String multicastGroup,
      int port,
      int ttl,
      int packetSize,
      int joinerFrequency) throws RadioException
  {
    super(multicastGroup, port, ttl, packetSize, joinerFrequency);
  }

  @Override
  public void transmit(byte[] data) throws RadioException
  {
    try
    {
      // Equal length is refused too. With packetSize 1500, at most 1499 bytes go out.
      if (data.length >= this.getPacketSize())
        throw new RadioException("Message larger than packet size, aborted transmission");

      final DatagramPacket packet = this.createPacket(data);
      final MulticastSocket socket = this.getSocket();
      // The socket is also the lock for rejoining and closing, so a send never interleaves with
      // them.
      synchronized (socket)
      {
        socket.send(packet);
      }
    }
    catch (IOException e)
    {
      throw new RadioException("Unable to transmit message", e);
    }
  }

  @Override
  public void transmit(Serializable message) throws RadioException
  {
    // The station is null if tuneTo was never called.
    Serializable envelope = new Envelope(this.getStation(), message);
    try
    {
      final byte[] pickledData = Pickler.pickle(envelope);
      // The limit applies to the serialized envelope, so the usable payload is smaller than for
      // raw bytes.
      if (pickledData.length >= this.getPacketSize())
        throw new RadioException("Message larger than packet size, aborted transmission");

      final DatagramPacket packet = this.createPacket(pickledData);
      final MulticastSocket socket = this.getSocket();
      synchronized (socket)
      {
        socket.send(packet);
      }
    }
    catch (IOException e)
    {
      throw new RadioException("Unable to transmit message", e);
    }
  }

  public static class Config extends SimpleTuner.Config
  {
  }
}
