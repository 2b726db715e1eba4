/*
 * Carries the old and new state names of a rejected transition in its message and getters. It
 * extends Throwable directly, so a catch of Exception will not catch it.
 */
package com.linkedin.util.statemachine;

public class InvalidStateTransitionException extends Throwable
{
  public static final String MODULE = InvalidStateTransitionException.class.getName();
  
  private final String _oldState;
  private final String _newState;
  
  public InvalidStateTransitionException(String oldState, String newState)
  {
    super(oldState + " -> " + newState + " is not a valid transition");
    _oldState = oldState;
    _newState = newState;
  }

  public String getOldState()
  {
    return _oldState;
  }

  public String getNewState()
  {
    return _newState;
  }
  
}
