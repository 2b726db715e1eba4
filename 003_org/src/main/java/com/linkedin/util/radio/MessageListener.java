/*
 * Callback SimpleReceiver calls once for each accepted message, with the sender's station and
 * payload.
 */
package com.linkedin.util.radio;

public interface MessageListener
{
  void process(String station, Object message);
}
