/*
 * Builds a transition table from rows of state names, where each row's first entry is a source
 * state and the rest are the states it may move to. Every name in any row joins the allowed set,
 * and checks test membership in that set and in the source's target list.
 */
package com.linkedin.util.statemachine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StateMachineDesc
{
  public static final String MODULE = StateMachineDesc.class.getName();
  
  private final Map _stateTransitions = new HashMap();
  private final Set _allowedStates = new HashSet();
  
  public StateMachineDesc(String[][] stateTransitions) throws IllegalArgumentException
  {
    for(int i = 0; i < stateTransitions.length; i++)
    {
      String[] stateTransition = stateTransitions[i];
      
      int len = stateTransition.length;
      if(len == 0)
      {
        throw new IllegalArgumentException("transitions must not be empty");
      }
      
      String oldState = stateTransition[0];
      _allowedStates.add(oldState);
    
      // A one-element row only registers its state and adds no transitions, so that state has no
      // exits unless another row gives it some.
      if(len > 1)
      {
        String[] newStates = new String[len - 1];
        
        for(int j = 0; j < newStates.length; j++)
        {
          String newState = stateTransition[j + 1];
          newStates[j] = newState;
          _allowedStates.add(newState);
        }
        
        // A later row with the same source replaces the earlier target list instead of merging:
        // {A,B} then {A,C} leaves only A->C valid, though B stays an allowed state.
        _stateTransitions.put(oldState, newStates);
      }
    }
  }
  
  public boolean isAllowedState(String state)
  {
    return _allowedStates.contains(state);
  }

  public void checkAllowedState(String state)
  {
    if(!isAllowedState(state))
    {
      throw new IllegalArgumentException("Illegal state: " + state);
    }
  }

  public boolean isValidTransition(String oldState, String newState)
  {
    // An unknown newState throws IllegalArgumentException, while an oldState with no targets
    // simply yields false.
    checkAllowedState(newState);
    
    String[] validTransitions = (String[]) _stateTransitions.get(oldState);
    if(validTransitions == null)
    {
      return false;
    }
    
    for(int i = 0; i < validTransitions.length; i++)
    {
      String validTransition = validTransitions[i];
      if(validTransition.equals(newState))
      {
        return true;
      }
    }
    
    return false;
  }
    
  public void checkTransition(String oldState, String newState) throws InvalidStateTransitionException
  {
    if(!isValidTransition(oldState, newState))
    {
      throw new InvalidStateTransitionException(oldState, newState); 
    }
  }
}
