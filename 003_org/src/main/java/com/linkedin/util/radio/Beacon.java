/*
 * Command-line broadcaster. It takes exactly one station name and tunes a multicast transmitter to
 * it. Starting at once and then every second, it sends that name as a message and echoes it to
 * stdout. The scheduler's thread keeps the process alive until it is killed.
 */
package com.linkedin.util.radio;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Beacon
{

  public static void main(String[] args)
  {
    if (args.length != 1)
    {
      System.err.println("Usage: beacon station");
      System.exit(-1);
    }
    try
    {
      final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

      final String station = args[0];

      // The arguments are group, port, TTL, packet size and rejoin period in seconds, matching
      // what Transistor listens on.
      final Transmitter radio = new SimpleTransmitter("228.8.8.9", 51038, 2, 1500, 300);

      System.out.println(radio);

      radio.tuneTo(station);

      scheduler.scheduleAtFixedRate(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            radio.transmit(station);
            System.out.println(station);
          }
          catch (RadioException e)
          {
            // Catching here matters: an exception escaping run would cancel the fixed-rate task
            // and stop all later beacons.
            e.printStackTrace();
          }
        }
      }, 0, 1000, TimeUnit.MILLISECONDS);
    }
    catch (RadioException e)
    {
      e.printStackTrace();
    }
  }
}
