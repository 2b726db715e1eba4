package com.linkedin.util.tst;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator for a single element, notably easier than extending
 * a series of anonymous collections into a full iterator.
 */
public class SingleElementIterator<T> implements Iterator<T>
{
  /**
   * null marks an exhausted iterator, so a null element gives an empty iterator.
   */
  private T _element;
  
  public SingleElementIterator(T element)
  {
    _element = element;
  }
  
  @Override
  public boolean hasNext()
  {
    return _element != null;
  }

  @Override
  public T next()
  {
    if (!hasNext())
    {
      throw new NoSuchElementException("Iterator is exhausted");
    }
    T element = _element;
    // Clearing the field makes hasNext false after the single element is returned.
    _element = null;
    return element;
  }

  @Override
  public void remove()
  {
    throw new UnsupportedOperationException("remove() not supported");
  }
}
