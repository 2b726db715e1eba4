/*
 * Base for the transmitter and receiver. It opens one MulticastSocket on the given port with the
 * given TTL, and optionally the network interface named by a system property. A single scheduler
 * thread joins the group at once, then leaves and rejoins it every joinerFrequency seconds.
 * Subclasses send through createPacket and getSocket and use the station set by tuneTo. Sends,
 * rejoins and close all lock the socket so they never interleave. off stops the rejoins and closes
 * the socket, after which sends fail.
 */
package com.linkedin.util.radio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.lorleto.log.Log;

public abstract class SimpleTuner implements Tuner
{
  public static final String MODULE = SimpleTuner.class.getName();
  public static final Log log = Log.getLog(MODULE);
  /**
   * System property naming the network interface to send and join on (e.g. lo to stay on this
   * machine); unset leaves the system's default.
   */
  public static final String INTERFACE_PROPERTY = MODULE + ".interface";

  private final int _packetSize;
  private final int _port;
  private final int _ttl;
  private final MulticastSocket _socket;
  private final InetAddress _group;
  private final int _joinerFrequency;
  private String _station;
  /**
   * This thread runs only the Joiner and is shut down by off.
   */
  private final ScheduledExecutorService _joinerExecutor = Executors.newScheduledThreadPool(1);
  private final Future<?> _joiner;

  public SimpleTuner(Config config) throws RadioException
  {
    this(config.getMulticastGroup(),
        config.getPort(),
        config.getTtl(),
        config.getPacketSize(),
        config.getJoinerFrequency());
  }

  public SimpleTuner(String multicastGroup,
      int port,
      int ttl,
      int packetSize,
      int joinerFrequency) throws RadioException
  {
    try
    {
      _packetSize = packetSize;
      _port = port;
      _ttl = ttl;
      _joinerFrequency = joinerFrequency;
      _group = InetAddress.getByName(multicastGroup);
      // MulticastSocket enables address reuse, so several instances on one host can bind the same
      // port.
      _socket = new MulticastSocket(_port);
      _socket.setTimeToLive(_ttl);
      String networkInterface = System.getProperty(INTERFACE_PROPERTY);
      if (networkInterface != null)
        _socket.setNetworkInterface(NetworkInterface.getByName(networkInterface));
      // The first join runs immediately. A period of zero or less makes scheduleAtFixedRate throw
      // IllegalArgumentException, which is not wrapped in RadioException.
      _joiner = _joinerExecutor.scheduleAtFixedRate(new Joiner(), 0, _joinerFrequency, TimeUnit.SECONDS);
    }
    catch (IOException e)
    {
      throw new RadioException("Could not establish connection", e);
    }
  }

  @Override
  public void tuneTo(String station) throws RadioException
  {
    // tuneTo only records the name; null means untuned.
    _station = station;
  }

  protected DatagramPacket createPacket(byte[] data)
  {
    // Packets go to the group on the same port the socket is bound to, so peers built with equal
    // settings receive them.
    return new DatagramPacket(data, data.length, _group, _port);
  }

  protected MulticastSocket getSocket()
  {
    return _socket;
  }

  protected String getStation()
  {
    return _station;
  }

  protected int getPacketSize()
  {
    return _packetSize;
  }

  @Override
  public void off()
  {
    // shutdownNow stops further rejoins before the close, so the Joiner cannot use a closed socket
    // afterwards.
    _joinerExecutor.shutdownNow();
    synchronized (_socket)
    {
      _socket.close();
    }
  }

  @Override
  public String toString()
  {
    return String.format("%s\n\tgroup: %s\n\tport: %d\n\tmax packet size: %d\n\tttl: %d\n\tjoiner-freq: %d",
                         getClass().getName(),
                         _group.getHostAddress(),
                         _port,
                         _packetSize,
                         _ttl,
                         _joinerFrequency);
  }

  private class Joiner implements Runnable
  {
    /**
     * The Joiner is touched only from the single scheduler thread.
     */
    private boolean _joined = false;

    @Override
    public void run()
    {
      try
      {
        synchronized (_socket)
        {
          // The first run only joins. Later runs leave and rejoin, so with a period of 300
          // membership is refreshed every five minutes.
          if (_joined)
            _socket.leaveGroup(_group);

          _socket.joinGroup(_group);
          _joined = true;
        }
      }
      catch (IOException e)
      {
        // The failure is only logged, and the next scheduled run tries again.
        log.warn("Could not join group: " + _group, e);
      }
    }
  }

  /**
   * Plain settings holder. Unset ints stay 0, so port 0 binds an ephemeral port and a joiner
   * frequency of 0 fails construction.
   */
  public static class Config
  {
    private String _multicastGroup;
    private int _port;
    private int _ttl;
    private int _packetSize;
    private int _joinerFrequency;

    public String getMulticastGroup()
    {
      return _multicastGroup;
    }

    public void setMulticastGroup(String multicastGroup)
    {
      _multicastGroup = multicastGroup;
    }

    public int getPort()
    {
      return _port;
    }

    public void setPort(int port)
    {
      _port = port;
    }

    public int getTtl()
    {
      return _ttl;
    }

    public void setTtl(int ttl)
    {
      _ttl = ttl;
    }

    public int getPacketSize()
    {
      return _packetSize;
    }

    public void setPacketSize(int packetSize)
    {
      _packetSize = packetSize;
    }

    public int getJoinerFrequency()
    {
      return _joinerFrequency;
    }

    public void setJoinerFrequency(int joinerFrequency)
    {
      _joinerFrequency = joinerFrequency;
    }
  }
}
