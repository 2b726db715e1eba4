/*
 * Command-line listener on the same group and port that Beacon sends on. It optionally tunes to
 * one station and prints each delivered message as the station, a colon and the message.
 */
package com.linkedin.util.radio;

public class Transistor
{

  public static void main(String[] args)
  {
    if (args.length > 1)
    {
      System.err.println("Usage: transistor [station]");
      System.exit(-1);
    }
    try
    {
      final Receiver radio = new SimpleReceiver("228.8.8.9", 51038, 2, 1500, 300);

      System.out.println(radio);

      if (args.length == 1)
        radio.tuneTo(args[0]);

      // The handler runs on a new non-daemon thread, so the program keeps listening after main
      // returns.
      radio.setMessageListener(new MessageListener()
      {
        @Override
        public void process(String station, Object message)
        {
          System.out.println(station + ": " + message);
        }
      });
    }
    catch (RadioException e)
    {
      e.printStackTrace();
    }
  }
}
