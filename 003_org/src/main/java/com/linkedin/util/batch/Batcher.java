package com.linkedin.util.batch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Utility to optionally batch a large number of things into fixed-size subsets and iteratively
 * calling some code on each of the batches.
 */
public class Batcher
{
  private final int _batchSize;

  /**
   * Creates a Batcher with the given batch size.
   *
   * @param batchSize the batch size
   */
  public Batcher(int batchSize) throws IllegalArgumentException
  {
    _batchSize = batchSize;
  }

  /**
   * Splits the items into the provided batch size and then iterates through each of the sets and
   * performs the provided call on each. Note, if one of the iterations throws an exception, then
   * we will stop processing any more items and the exception is thrown.
   *
   * @param items the collection of items to batch
   * @param call the call to invoke on each batch
   * @param <E> the type of item
   * @throws Exception thrown on the first iteration that throws an exception
   */
  public <E> void batch(Collection<E> items, BatchableCall<E> call) throws Exception
  {
    if (items == null || call == null)
    {
      throw new NullPointerException("Both the items and call must not be null");
    }

    // Small collections go to the call as the original object in one call, including an empty
    // collection.
    if (items.size() <= _batchSize)
    {
      call.call(items);
    }
    else
    {
      // This one list is reused and cleared after each call, so a call must copy the items if it
      // keeps them. Equal items are each kept.
      List<E> batchItems = new ArrayList<E>();
      for (E item : items)
      {
        batchItems.add(item);
        // With a batch size of zero or less this never matches, so all items go out in the final
        // call. For example, 25 items with size 10 give calls of 10, 10 and 5.
        if (batchItems.size() == _batchSize)
        {
          call.call(batchItems);
          batchItems.clear();
        }
      }
      if (!batchItems.isEmpty())
      {
        call.call(batchItems);
      }
    }
  }

  /**
   * Splits the items into the provided batch size and then iterates through each of the sets and
   * performs the provided call on each. Note, if one of the iterations throws an exception, then
   * we will stop processing any more items and the exception is thrown. This method is sugar over
   * creating the Batcher.
   *
   * @param items the collection of items to batch
   * @param call the call to invoke on each batch
   * @param batchSize the size to batch
   * @param <E> the type of item
   * @throws Exception thrown on the first iteration that throws an exception
   */
  public static <E> void batch(Collection<E> items, BatchableCall<E> call, int batchSize)
          throws Exception, IllegalArgumentException
  {
    new Batcher(batchSize).batch(items, call);
  }
}
