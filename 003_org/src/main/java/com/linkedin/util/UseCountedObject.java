package com.linkedin.util;

/**
 * An object wrapper class that keeps track of an object's use count. 
 */
public class UseCountedObject<T>
{
  private final T _obj;
  private int _useCount;

  /**
   * Count starts at 1 for the creating holder.
   */
  public UseCountedObject(T obj)
  {
    _obj = obj;
    _useCount = 1;
  }

  public T use()
  {
    _useCount++;
    return _obj;
  }

  public T get()
  {
    return _obj;
  }
  
  public T unuse()
  {
    // Never goes below zero; extra unuse calls leave it at 0.
    if (_useCount > 0)
    {
      _useCount--;
    }
    return _obj;
  }

  public int getUseCount()
  {
    return _useCount;
  }
}
