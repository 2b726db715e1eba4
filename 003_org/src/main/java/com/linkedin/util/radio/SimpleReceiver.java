/*
 * Receives multicast datagrams on a background thread and unpickles each as an Envelope, passing
 * new ones to the current MessageListener. Ids of the last 100 delivered messages are kept to drop
 * repeats. Each station name is added to a synchronized set and reported to the StationListener
 * the first time it appears. When tuned, messages from other stations are recorded as found but
 * not delivered. Setting a listener starts a new PacketHandler and switches off the old one; off
 * stops the handler and then closes the socket.
 */
package com.linkedin.util.radio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SimpleReceiver extends SimpleTuner implements Receiver
{
  private static final int SHORT_TERM_MEMORY_SIZE = 100;

  private PacketHandler _packetHandler;
  private final Set<String> _foundStations;
  private final ShortTermMemory _stm = new ShortTermMemory(SHORT_TERM_MEMORY_SIZE);
  private StationListener _stationListener;

  public SimpleReceiver(Config config) throws RadioException
  {
    this(config.getMulticastGroup(), config.getPort(), config.getTtl(), config.getPacketSize(), config.getJoinerFrequency());
  }

  public SimpleReceiver(String multicastGroup,
      int port,
      int ttl,
      int packetSize,
      int joinerFrequency) throws RadioException
  {
    super(multicastGroup, port, ttl, packetSize, joinerFrequency);
    // The set is synchronized because the handler thread adds names while callers read or clear
    // it.
    _foundStations = Collections.synchronizedSet(new HashSet<String>());
  }

  @Override
  public void setMessageListener(MessageListener listener)
  {
    if (_packetHandler != null)
      _packetHandler.off();

    _packetHandler = new PacketHandler(listener);
    // Each listener gets its own thread on the shared socket. A replaced handler exits only after
    // its pending receive returns.
    new Thread(_packetHandler).start();
  }

  @Override
  public void off()
  {
    // The handler is stopped first so that the exception the close throws into its blocked receive
    // ends the loop rather than repeating.
    if (_packetHandler != null)
      _packetHandler.off();
    super.off();
  }

  @Override
  public void setStationListener(StationListener listener)
  {
    _stationListener = listener;
  }

  @Override
  public Set<String> getFoundStations()
  {
    // This returns the live set, not a copy.
    return _foundStations;
  }

  @Override
  public void clearFoundStations()
  {
    _foundStations.clear();
  }

  class PacketHandler implements Runnable
  {
    private final MessageListener _listener;
    private volatile boolean _running = true;
    private byte[] _buffer;
    private DatagramPacket _packet;

    PacketHandler(MessageListener listener)
    {
      // Datagrams longer than the buffer are cut to its length.
      _buffer = new byte[SimpleReceiver.this.getPacketSize()];
      _packet = new DatagramPacket(_buffer, _buffer.length);
      _listener = listener;
    }

    @Override
    public void run()
    {
      while (_running)
      {
        try
        {
          SimpleReceiver.this.getSocket().receive(_packet);
          // restore datagram packet length
          _packet.setLength(_buffer.length);
          // A handler switched off while blocked still gets one packet, and this check keeps it
          // from delivering that packet.
          if (_running)
          {
            // getData returns the whole buffer, but deserialization stops at the end of the
            // object, so stale trailing bytes are ignored. Non-Envelope data ends in the
            // ClassCastException catch.
            final Envelope envelope = (Envelope) Pickler.unpickle(_packet.getData());
            String messageStation = envelope.getStation();
            if (!_stm.contains(envelope.getMessageId()))
            {
              // Set.add is true only for a name not yet present, so heard fires once per station
              // until clearFoundStations.
              if (_foundStations.add(messageStation) && _stationListener != null)
              {
                _stationListener.heard(messageStation);
              }
              // A null station accepts all senders. A tuned receiver skips other stations before
              // remembering their ids.
              if (SimpleReceiver.this.getStation() != null && !SimpleReceiver.this.getStation().equals(messageStation))
                continue;
              _stm.add(envelope.getMessageId());
              _listener.process(messageStation, envelope.getPayload());
            }
          }
        }
        catch (IOException e)
        {
          // Every failure is printed and the loop keeps receiving.
          e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
          e.printStackTrace();
        }
        catch (ClassCastException e)
        {
          e.printStackTrace();
        }
      }
    }

    void off()
    {
      // volatile so the handler thread sees the flag at its next check.
      _running = false;
    }
  }

  public static class Config extends SimpleTuner.Config
  {
  }
}
