package com.linkedin.util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A sorted set that limits the number of items it will contain.
 * If it's full, the last item will be rejected. Note that this
 * class does not allow duplicates because it uses a TreeSet underneath.
 * 
 */
public class LimitingSortedSet<T> implements Iterable<T>, Serializable
{
  private static final long serialVersionUID = 1L;
  
  private final int _maxSize;
  private final SortedSet<T> _set;
  
  /**
   * Natural ordering is used, so elements must be mutually Comparable.
   */
  public LimitingSortedSet(int maxSize)
  {
    _maxSize = maxSize;
    _set = new TreeSet<T>();
  }
  
  public LimitingSortedSet(int maxSize, Comparator<T> comparator)
  {
    _maxSize = maxSize;
    _set = new TreeSet<T>(comparator);
  }
  
  public T add(T data)
  {
    // A value equal under the ordering to one already present leaves the set unchanged. When the
    // set exceeds the limit, the largest element is removed and returned, and that may be the
    // value just added.
    _set.add(data);
    if (_set.size() > _maxSize)
    {
      T removed = _set.last();
      _set.remove(removed);
      return removed;
    }
    return null;
  }
  
  public boolean contains(T data)
  {
    return _set.contains(data);
  }
  
  public boolean remove(T data)
  {
    return _set.remove(data);
  }
  
  /**
   * Throws NoSuchElementException when the set is empty, as does first().
   */
  public T last()
  {
    return _set.last();
  }
  
  public T first()
  {
    return _set.first();
  }
 
  public int size()
  {
    return _set.size();
  }
  
  public void clear()
  {
    _set.clear();
  }
  
  @Override
  public Iterator<T> iterator()
  {
    return _set.iterator();
  }
}
