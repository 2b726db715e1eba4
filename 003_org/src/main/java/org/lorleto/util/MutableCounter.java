package org.lorleto.util;

/**
 * Plain mutable int without synchronization. Overflow wraps as int arithmetic does.
 */
public class MutableCounter
{
  private int _counter;
  
  public MutableCounter()
  {
    this(0);
  }
  
  public MutableCounter(int initialValue)
  {
    _counter = initialValue;
  }
  
  public int getCounter() { return _counter; }
  public void setCounter(int counter){ _counter = counter; }
  
  /**
   * Increment integer counter.
   * @return new value
   */
  public int increment()
  {
    // Returns the value after the change, like prefix ++.
    _counter++;
    return _counter;
  }
  
  /**
   * Decrement integer counter.
   * @return new value
   */
  public int decrement()
  {
    _counter--;
    return _counter;
  }
  
  /**
   * Increment integer counter.
   * @return new value
   */
  public int increment(int inc)
  {
    _counter+=inc;
    return _counter;
  }
  
  /**
   * Decrement integer counter.
   * @return new value
   */
  public int decrement(int dec)
  {
    _counter-=dec;
    return _counter;
  }
  
}
