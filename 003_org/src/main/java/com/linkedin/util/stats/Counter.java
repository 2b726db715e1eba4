package com.linkedin.util.stats;

import java.util.Map;

/**
 * Counts events by name. Both reset forms hand back the values held just before clearing, so a
 * caller can read and clear in one step.
 */
public interface Counter
{
  /**
   * Record an event and returns value of the counter
   * @param event
   * @return The value of the counter for the given event
   */
  long record(String event);
  
  /**
   * Add the given value to the counter
   * @param event
   * @param amount
   * @return The value of the counter for the given event
   */
  long record(String event, int amount);
  
  /**
   * Get the counter value for the given event
   * @param event
   * @return The value of the counter for the given events
   */
  long get(String event);
  
  /**
   * Get all counters (event-> value)
   * @return A map with the counters data
   */
  Map<String, Long> getAll();
  
  /**
   * Reset the counter for the given event
   * @param event
   * @return value of the counter before reset
   */
  long reset(String event);
  
  /**
   * Reset all counters
   * @return values of the counters before reset
   */
  Map<String, Long> reset();
}
