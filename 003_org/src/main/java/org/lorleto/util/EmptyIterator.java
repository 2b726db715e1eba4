/*
 * Yields nothing: hasNext is false and next throws NoSuchElementException.
 */
package org.lorleto.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over nothing; one shared instance serves every type.
 */
public class EmptyIterator<T> implements Iterator<T>
{
  private static final EmptyIterator<Object> INSTANCE = new EmptyIterator<Object>();

  @SuppressWarnings("unchecked")
  public static <T> EmptyIterator<T> instance()
  {
    // The cast holds for any T because no element is ever returned.
    return (EmptyIterator<T>) INSTANCE;
  }

  public boolean hasNext()
  {
    return false;
  }

  public T next()
  {
    throw new NoSuchElementException();
  }
}
