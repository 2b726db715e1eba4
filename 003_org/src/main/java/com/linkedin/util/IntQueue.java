package com.linkedin.util;

/**
 * Specialized implementation of an unsynchronized queue which
 * is optimized for int value throughput.
 * 
 */
public class IntQueue
{
  private final static int DEFAULT_INITIAL_SIZE = 1024;
  private int[] queue = new int[DEFAULT_INITIAL_SIZE];
  private int begin = 0;
  private int end = 0;
  private int length = DEFAULT_INITIAL_SIZE;
  /**
   * The & mod wrap works only while length is a power of two. It starts at 1024 and only ever
   * doubles.
   */
  private int mod = length - 1;

  /**
   * Retrieves the next element from the queue.
   * 
   * @return next int in the queue
   * 
   * @throws EmptyQueueException thrown when the queue is already empty
   */
  public int get()
  {
    if(begin == end)
    {
      throw new EmptyQueueException();
    }
    
    int result = queue[begin];
    begin = (begin + 1) & mod;
    return result;
  }

  /**
   * 
   * @return true if there are no elements in the queue
   */
  public boolean isEmpty()
  {
    return begin == end;
  }

  /**
   * Inserts a value into the end of the queue.
   * 
   * @param value value to place on the queue.
   */
  public void put(int value)
  {
    queue[end] = value;
    end = (end + 1) & mod;
    // Equal indexes after a put mean the buffer is full. It grows at once, so begin == end always
    // means empty in get and isEmpty.
    if (begin == end)
    {
      growAt(end);
    }
  }
  
  /**
   * empties the queue
   */
  public void reset()
  {
    // Capacity is kept; only the indexes are cleared.
    end = begin = 0;
  }
  
  /**
   * Doubles the capacity of the full ring buffer, copying the elements in
   * queue order to the start of the new array.
   */
  private void growAt(int index)
  {
    int newLength = length << 1;
    int[] newQueue = new int[newLength];
    
    // The buffer is full, so end == begin. The two copies lay out begin..length-1 then 0..end-1,
    // giving length elements in order.
    System.arraycopy(queue, begin, newQueue, 0, length - begin);
    System.arraycopy(queue, 0, newQueue, length - begin, end);
    begin = 0;
    end = length;
    queue = newQueue;
    length = length << 1;
    mod = length - 1;
  }
  
}
