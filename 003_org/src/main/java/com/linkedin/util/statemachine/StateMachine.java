/*
 * Tracks one current state against a StateMachineDesc, which holds every rule; each move is
 * checked with the current state as the old state.
 */
package com.linkedin.util.statemachine;

public class StateMachine
{
  public static final String MODULE = StateMachine.class.getName();

  private String _currentState;
  private final StateMachineDesc _stateMachineDesc;

  public StateMachine(StateMachineDesc stateMachineDesc, String currentState) throws IllegalArgumentException
  {
    _stateMachineDesc = stateMachineDesc;
    // An initial state named in no transition row throws IllegalArgumentException.
    _stateMachineDesc.checkAllowedState(currentState);
    _currentState = currentState;
  }

  public String getCurrentState()
  {
    return _currentState;
  }

  public StateMachineDesc getStateMachineDesc()
  {
    return _stateMachineDesc;
  }

  public void changeState(String newState) throws InvalidStateTransitionException
  {
    // The check runs before the assignment, so a rejected move throws and leaves the state
    // unchanged.
    checkStateChangeValidity(newState);
    _currentState = newState;
  }

  /**
   * Throws IllegalArgumentException rather than returning false when newState is unknown to the
   * description.
   */
  public boolean isValidStateChange(String newState)
  {
    return _stateMachineDesc.isValidTransition(_currentState, newState);
  }

  public void checkStateChangeValidity(String newState) throws InvalidStateTransitionException
  {
    _stateMachineDesc.checkTransition(_currentState, newState);
  }
}
