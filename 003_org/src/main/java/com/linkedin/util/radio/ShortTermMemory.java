/*
 * Bounded first-in-first-out record of recent items. When full, each add evicts the oldest item,
 * and contains searches linearly using equals.
 */
package com.linkedin.util.radio;

import java.util.LinkedList;
import java.util.List;

public class ShortTermMemory
{
  private final List<Object> _items = new LinkedList<Object>();
  private final int _capacity;

  public ShortTermMemory(int capacity)
  {
    super();
    _capacity = capacity;
  }

  public void add(Object item)
  {
    // Items are appended at the end, so index 0 is the oldest. With capacity 100, the 101st add
    // drops the first.
    if (_items.size() == _capacity)
      _items.remove(0);

    _items.add(item);
  }

  boolean contains(Object item)
  {
    return _items.contains(item);
  }
}
