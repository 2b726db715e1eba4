package com.linkedin.util;

import java.io.Serializable;

/**
 * LongArray is a wrapper over the primitive long array. The advantage of this
 * wrapper is that it manages array growth and provides methods to insert items
 * into the array. It is equivalent to a Vector for primitive long. Unlike
 * Java's Vector object, it does not synchronize any of its methods. If
 * synchronized access is required, the get() and set() methods should be
 * synchronized.
 * <p>
 * 
 * <pre>     
 * Usage:<br>
 *   LongArray longArray = new LongArray();  // intialize long array<br>
 *   longArray.add(999l);                    // add a new long to longArray.<br>
 *   longArray.set(999l, 2)                  // set value of position 2 to 999     <br>
 *   longArray.insert(value, 2)              // insert `value' at position 2; shift in.<br>
 *   longArray.getSize()                     // get the size of this `long[] array'.<br>
 *   longArray.exists(999)<br>
 *   longArray.remove(2,10)                  // remove values in 2 through 10 etc.<br>
 * </pre>
 * <p>
 * 
 * This data structure wraps a primitive array as opposed to an object array
 * (e.g., List) to optimize speed and memory for primitive values.
 */
public class LongArray implements Serializable
{
  /**
   * Kept fixed so that serialized instances stay readable across builds.
   */
  static final long         serialVersionUID           = 2257585615076626L;

  /** default initial capacity of this object. */
  private final static int  DEFAULT_INITIAL_CAPACITY   = 10;

  /** internal long array. */
  private long[]            longs;

  /** Used size of the internal array. */
  private int               size;

  /**
   * Returns an empty LongArray with a capacity of 10.
   */
  public LongArray()
  {
    this(DEFAULT_INITIAL_CAPACITY);
  }

  /**
   * Returns an empty LongArray with a given capacity.
   * 
   * @param initialCapacity [IN] the initial capacity of the LongArray
   */
  public LongArray(int initialCapacity)
  {
    // A negative capacity throws NegativeArraySizeException. Capacity 0 grows to 1 on the first
    // add.
    longs = new long[initialCapacity];
  }

  /**
   * Retrieve the value at a given position.
   * 
   * @param index [IN] - index of the value to retrieve.
   * @return value located at the given position.
   */
  public long get(int index)
  {
    // The index is checked only against the capacity. Positions past getSize() return stale values
    // or zeros.
    return longs[index];
  }

  /**
   * Get the used size of this array. This number represents the number of
   * positions in this array that have valid values.
   * 
   * @return the number of positions in this array that have valid values.
   */
  public int getSize()
  {
    return size;
  }

  /**
   * Adds an item to the end of this array, growing it if needed.
   * 
   * @param item [IN] - item to add into this arary.
   */
  public void add(long item)
  {
    // size is bumped first, and the array grows once the new size reaches the length. For example,
    // the 10th add to capacity 10 grows it to 1 + 15 = 16.
    if (++size >= longs.length)
    {
      growIncrement();
    }

    longs[size - 1] = item;
  }

  /**
   * Adds the contents of the argument to this array.
   * 
   * @param items [IN] - an array of item to add into this LongArray array.
   */
  public void add(long items[])
  {
    if (items != null)
    {
      // This local size shadows the field and counts the argument's elements.
      for (int i = 0, size = items.length; i < size; i++)
      {
        add(items[i]);
      }
    }
  }

  /**
   * Sets a value at the given index.
   * 
   * @param value [IN] - value to set.
   * @param index [IN] - index of insertion.
   */
  public void set(long value, int index)
  {
    longs[index] = value;
  }

  /**
   * Insert a value into this array at a given position within the array. If you
   * want to insert an item into the end of the array, use the <code>add</code>
   * method.
   * 
   * @param value the item to insert.
   * @param index [IN] - the index to insert `value' in.
   */
  public void insert(long value, int index)
  {
    // Size must be incremented prior to growIncrement()
    if (++size >= longs.length)
    {
      // index must be at most the old size. After the grow, size - index - 1 elements shift right.
      // For example, inserting at 2 when the old size is 5 moves 3 elements.
      growIncrement();
    }

    // Make a space for a new long.
    System.arraycopy(longs, index, longs, index + 1, size - index - 1);

    // index can be <= (current size - 1) here
    longs[index] = value;

  }

  /**
   * Quick and dirty check for whether a value exists in the array. Internally,
   * it linerally checks the entire array to see if it contains the value.
   * 
   * @param item to check for.
   * @return true if `item' exists in the internal representation for this
   *         array; false otherwise.
   */
  public boolean exists(long item)
  {
    for (int i = 0; i < size; i++)
    {
      if (item == longs[i])
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes a range of items from the LongArray. Mimics the behavior of
   * List.subList(int, int)#clear.
   * 
   * @param fromIndex index inclusive of where to start removal.
   * @param toIndex index inclusive of where to stop removal.
   */
  public void remove(int fromIndex, int toIndex)
  {
    if (fromIndex > toIndex)
    {
      throw new IllegalArgumentException("fromIndex must be <= toIndex");
    }

    // The range must lie within [0, size). For example, remove(1, 3) at size 5 moves one element
    // and leaves size 2. When toIndex is the last position, nothing needs moving.
    if (toIndex < size - 1)
    {
      System.arraycopy(longs, toIndex + 1, longs, fromIndex, size - toIndex - 1);
    }

    size -= (toIndex - fromIndex + 1);
  }

  /**
   * Internal method to grow the capacity of the internal array by half plus one.
   */
  private void growIncrement()
  {
    // Grow the array 1.5
    int newLength = 1 + ((longs.length * 3 / 2));

    setToSize(newLength);
  }

  /**
   * Set the internal array length to the given value.
   * 
   * @param capacity the new internal array length.
   */
  private void setToSize(int capacity)
  {
    long newLongs[] = new long[capacity];
    // The whole old array is copied. New cells beyond it start at zero.
    System.arraycopy(longs, 0, newLongs, 0, longs.length);
    longs = newLongs;
  }

  /**
   * Returns a trimmed array.
   * 
   * @return a trimmed array.
   */
  public long[] toArray()
  {
    // Returns an independent copy of exactly getSize() values.
    long[] result = new long[size];
    System.arraycopy(longs, 0, result, 0, size);
    return result;
  }

}
