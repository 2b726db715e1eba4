/*
 * Mutable holder for one value, which may stay null when built without one.
 */
package org.lorleto.util;

import java.io.Serializable;

public class MutableObject<T> implements Serializable {

  private T _object;
  
  public MutableObject() {}
  
  public MutableObject(T initialValue){
    _object = initialValue;
  }
  
  public T get() { return _object; }
  public void set(T object){ _object = object; }
  
}
