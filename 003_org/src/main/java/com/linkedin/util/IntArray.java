package com.linkedin.util;

import java.io.Serializable;
import java.util.Arrays;

import org.lorleto.util.Sizeable;

/**
 * IntArray is a wrapper over the primitive int array. The advantage of this
 * wrapper is that it manages array growth and provides methods to insert items
 * into the array. It is equivalent to a Vector for primitive ints. Unlike
 * Java's Vector object, it does not synchronize any of its methods. If
 * synchronized access is required, the get() and set() methods should be
 * synchronized.
 * <p>
 * 
 * <pre>
 * Usage:
 *   IntArray array = new IntArray();  // intialize int array
 *       
 *   array.add(999);                   // add a new int to array.
 *   array.set(999, 2)                 // set value of position 2 to 999    
 *   array.insert(value, 2)            // insert `value' at position 2; shift in.
 *   array.getSize()                   // get the size of this object.
 *   array.getArray()                  // get reference to `this int[]'. 
 *   array.exists(999)
 *   array.remove(2, 10);              // remove values in 2 through 10 inc'v.
 * </pre>
 * <p>
 * 
 * This data structure wraps a primitive array as opposed to an object array
 * (e.g., List) to optimize speed and memory for primitive values. If read-only
 * access to this array is needed, the internal array can be accessed using the
 * getArray() method.
 */
public class IntArray implements Serializable, Sizeable
{
  /**
   * Kept fixed so that serialized instances stay readable across builds.
   */
  static final long serialVersionUID = 8640625304506294661L;

  private final static int  DEFAULT_INITIAL_CAPACITY = 10;

  /** Default contents of this array (including unused members of the array). */
  private final static int  DEFAULT_DEFAULT_VALUE    = 0;

  /** Default value of unused cells in the internal array. */
  private final int         _defaultValue;

  /** internal integer array. */
  private int[]             ints;

  /** Used size of the internal array. */
  private int               size;

  /**
   * Returns an empty IntArray with a capacity of 10.
   */
  public IntArray()
  {
    this(DEFAULT_INITIAL_CAPACITY);
  }

  /**
   * Returns an empty IntArray with a given capacity.
   * 
   * @param initialCapacity the initial capacity of the IntArray
   */
  public IntArray(int initialCapacity)
  {
    this(initialCapacity, DEFAULT_DEFAULT_VALUE);
  }

  /**
   * Returns an empty IntArray with a given capacity.
   * 
   * @param initialCapacity the initial capacity of the IntArray
   * @param defaultValue the default  to assign to unused positions in the internal array.
   */
  public IntArray(int initialCapacity, int defaultValue)
  {
    _defaultValue = defaultValue;
    // A negative capacity throws NegativeArraySizeException. A capacity of 0 works, because the
    // first add grows the array to length 1.
    ints          = new int[initialCapacity];
    // A new int array already holds zeros, so the fill is needed only for a non-zero default.
    if (defaultValue != DEFAULT_DEFAULT_VALUE)
    {
      Arrays.fill(ints, _defaultValue);
    }
  }

  /**
   * Returns a reference to the internal array. Only the first
   * <code>getSize()</code> positions hold valid values.
   * 
   * @return the internal array.
   */
  public int[] getArray()
  {
    // This is the live buffer, not a copy. Growth replaces it, so a reference held across add or
    // insert goes stale.
    return ints;
  }

  /**
   * Retrieve the value at a given position.
   * 
   * @param index [IN] - index of the value to retrieve.
   * @return value located at the given position.
   */
  public int get(int index)
  {
    // The index is checked only against the capacity. Positions between getSize() and the array
    // length return leftover or default values.
    return ints[index];
  }

  /**
   * Get the used size of this array. This number represents the number of
   * positions in this array that have valid values.
   * 
   * @return size of this array. 0 if this array is empty.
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
  public void add(int item)
  {
    // size is bumped first, and the array grows once the new size reaches the length. For example,
    // the 10th add to capacity 10 grows it to (10 * 3) / 2 + 1 = 16.
    if (++size >= ints.length)
    {
      growIncrement();
    }

    ints[size - 1] = item;
  }

  /**
   * Adds a value to this array if the value does not already exist in the
   * array.
   * 
   * @param item [IN] - the value to add
   */
  public void addUnique(int item)
  {
    // exists() scans linearly, so each unique add costs O(size).
    if (!exists(item))
    {
      add(item);
    }
  }

  /**
   * Adds the contents of the argument to this array.
   * 
   * @param items [IN] - an array of item to add into this IntArray array.
   */
  public void add(int items[])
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
  public void set(int value, int index)
  {
    ints[index] = value;
  }

  /**
   * Adds the contents of the argument to this array, skipping values that
   * already exist in it.
   * 
   * @param items [IN] - an array of items to add into this array.
   */
  public void addUnique(int items[])
  {
    if (items != null)
    {
      for (int i = 0, size = items.length; i < size; i++)
      {
        addUnique(items[i]);
      }
    }
  }

  /**
   * Insert a value into this array at a given position within the array. If you
   * want to insert an item into the end of the array, use the <code>add</code>
   * method.
   * 
   * @param value the item to insert.
   * @param index [IN] - the index to insert `value' in.
   */
  public void insert(int value, int index)
  {
    // Size must be incremented prior to growIncrement()
    if (++size >= ints.length)
    {
      // index must be at most the old size. After the grow, size - index - 1 elements shift right.
      // For example, inserting at 2 when the old size is 5 moves 3 elements.
      growIncrement();
    }

    // Make a space for a new int.
    System.arraycopy(ints, index, ints, index + 1, size - index - 1);

    // index can be <= (current size - 1) here
    ints[index] = value;

  }

  /**
   * Quick and dirty check for whether a value exists in the array. Internally,
   * it linerally checks the entire array to see if it contains the value.
   * 
   * @param item to check for.
   * @return true if `item' exists in the internal representation for this
   *         array; false otherwise.
   */
  public boolean exists(int item)
  {
    for (int i = 0; i < size; i++)
    {
      if (item == ints[i])
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes a range of items from the IntArray. Mimics the behavior of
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

    // The range must lie within [0, size). For example, remove(1, 3) at size 5 moves the one
    // element at 4 down to 1 and leaves size 2. When toIndex is the last position, nothing needs
    // moving.
    if (toIndex < size - 1)
    {
      System.arraycopy(ints, toIndex + 1, ints, fromIndex, size - toIndex - 1);
    }

    size -= (toIndex - fromIndex + 1);
  }

  /**
   * Internal method to grow the capacity of the internal array by half plus one.
   */
  private void growIncrement()
  {
    // Grow the array 1.5
    int newLength = ((ints.length * 3) / 2) + 1;
    setToSize(newLength);
  }

  /**
   * Set the internal array length to the given value.
   * 
   * @param capacity the new internal array length.
   */
  private void setToSize(int capacity)
  {
    int newInts[] = new int[capacity];
    // During growth size can equal the old length, so the min copies the whole used part.
    System.arraycopy(ints, 0, newInts, 0, Math.min(size, ints.length));
    
    // Fill the new cells with the default value
    if (_defaultValue != DEFAULT_DEFAULT_VALUE)
    {
      // Filling starts at the old length, so it must run before ints is replaced. Otherwise the
      // cells would be left at zero instead of the default.
      Arrays.fill(newInts, ints.length, newInts.length, _defaultValue);
    }
    
    ints = newInts;
  }

  /**
   * Returns a trimmed array.
   * 
   * @return a trimmed array.
   */
  public int[] toArray()
  {
    // Returns an independent copy of exactly getSize() values.
    int[] result = new int[size];
    System.arraycopy(ints, 0, result, 0, size);
    return result;
  }
  
  @Override
  public long getSizeInBytes()
  {
    // Counts 4 bytes for every slot of capacity, used or not, plus two int fields. For example,
    // capacity 10 gives 48.
    return (ints.length + 2) * 4L;
  }

}
