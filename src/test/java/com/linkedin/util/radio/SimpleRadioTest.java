/*
 * Tests that a multicast transmitter and receiver on one group and port pass a message tagged with
 * a station name to a listener. The interface property is set to loopback before either side is
 * built, and it is cleared at the end. Since joining is asynchronous, the test keeps sending until
 * the listener queues something. It then checks that the first message heard came from the news
 * station and that the receiver recorded that station.
 */
package com.linkedin.util.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SimpleRadioTest
{
  @Test
  public void aMessageSentOnAStationIsHeardOnLoopback() throws Exception
  {
    // Multicast stays on this machine: both sockets send and join on the loopback interface.
    System.setProperty(SimpleTuner.INTERFACE_PROPERTY, "lo");
    // The listener thread adds entries here and the test thread polls them, so a blocking queue is
    // used.
    final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
    SimpleReceiver receiver = new SimpleReceiver("228.8.8.10", 51047, 1, 1500, 300);
    SimpleTransmitter transmitter = new SimpleTransmitter("228.8.8.10", 51047, 1, 1500, 300);
    try
    {
      receiver.tuneTo("news");
      receiver.setMessageListener(new MessageListener()
      {
        public void process(String station, Object message)
        {
          heard.add(station + ": " + message);
        }
      });
      transmitter.tuneTo("sports");
      transmitter.transmit("score");
      transmitter.tuneTo("news");
      String message = null;
      // The receiver joins the group in the background, so send until it hears.
      for (int i = 0; i < 50 && message == null; i++)
      {
        transmitter.transmit("hello");
        message = heard.poll(100, TimeUnit.MILLISECONDS);
      }
      assertEquals("news: hello", message);
      // A station that has been heard shows up in the receiver's found stations.
      assertTrue(receiver.getFoundStations().contains("news"));
    }
    finally
    {
      transmitter.off();
      receiver.off();
      // Cleared so that later tests in the same JVM do not pick up the loopback setting.
      System.clearProperty(SimpleTuner.INTERFACE_PROPERTY);
    }
  }
}
