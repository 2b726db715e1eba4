/*
 * Contract for publishing one Serializable state: begin with an initial state, send replacements
 * through publishState, then stop.
 */
package com.linkedin.util.asymcom.producer;

import java.io.IOException;
import java.io.Serializable;

public interface StateProducer
{
  public void startPublishingState(Serializable state) throws IOException, StateProducerException;

  public void publishState(Serializable state) throws IOException, StateProducerException;

  public void stopPublishingState() throws StateProducerException;
}
