package com.linkedin.util.sort;

/**
 * A parallel array sorter for two arrays.  Sorting keys in one array and sorting data in the other.
 * Uses relatively simple code is intended to support fixed sized, primitive sort keys (int) when
 * the positions of corresponding aux data elements must be kept in parallel with their sort keys.
 * e.g. quicksort( new int[]{5, 2, 3}, new byte[]{class_of_5, class_of_2, class_of_3}, 0, 2 )
 */
public class ParallelArraySorter
{

  /**
   * Sorts integer <em>sortData</em> using the quicksort method and sorts the matching <em>auxData</em> 
   * elements to preserve the pairing of each <em>sortData</em> element and its associated <em>auxData</em> 
   * element.
   * Note: The <em>sortData</em> and <em>auxData</em> should be the same length. <br/>
   * Uses median-of-three partitioning.
   *
   * @param sortData <code>int[] - Array of distinct integers</code>
   * @param auxData <code>byte[] - Array of data that must maintain its position relative to the
   *          sorted <em>sortData</em></code>
   * @param left <code>int - Absolute left position of sub-array to sort</code>
   * @param right <code>int - Absolute right position of sub-array to sort</code>
   */
  public static void quicksort( int[] sortData, byte[] auxData, int left, int right )
  {
    // if the start and end of the array are the same (or start passes the end)
    if ( right <= left )
    {
      // exit
      return;
    }

    // exchange the middle array position with the next to the last array position
    exchange( sortData, auxData, ( left + right ) / 2, right - 1 );
    // compare/exchange the first and next-to-the-last array positions
    compareExchange( sortData, auxData, left, right - 1 );
    // compare/exchange first and last array positions
    compareExchange( sortData, auxData, left, right );
    // compare/exchange next-to-the-last and last array positions
    compareExchange( sortData, auxData, right - 1, right );

    // if there aren't at least three elements left to sort
    if ( ( right - 1 ) <= left )
    {
      // exit
      return;
    }

    // find i where a[left..i-1] < a[i] < a[i+1..right]
    int i = partition( sortData, auxData, left + 1, right - 1 );
    // sort the elements left of i
    quicksort( sortData, auxData, left, i - 1 );
    // sort the elements right of i
    quicksort( sortData, auxData, i + 1, right );

  }

  /**
   * Partition method for quicksort
   *
   * @param sortData <code>int[] - Array of distinct integers</code>
   * @param auxData <code>byte[] - Array of data that must maintain its position relative to the
   *          sorted <em>sortData</em></code>
   * @param left <code>int - Absolute left position of sub-array to sort</code>
   * @param right <code>int - Absolute right position of sub-array to sort</code>
   * @return <code><em>sortData</em> position representing the divide</code>
   */
  private static int partition( int[] sortData, byte[] auxData, int left, int right )
  {
    // left pointer
    int i = left - 1;
    // right pointer
    int j = right;
    // set partition element to the right most array element
    int v = sortData[right];

    // quicksort has already put the median of three at right, so v is that median.
    // sortData[left-1] holds the smallest and sortData[right+1] the largest. Example: {5,2,3} over
    // 0..2 becomes {2,3,5} through those compare-exchanges. Partition then runs on index 1 alone
    // and returns 1.
    while (true)
    {
      // move the left pointer through elements that are less than the partition element
      while ( sortData[++i] < v )
      {
        // The upward scan needs no bounds check because sortData[right] equals v and stops it at
        // the latest. Equal keys also stop it, so duplicates are swapped across the split rather
        // than all landing on one side.
        continue;
      }
      // move the right pointer through elements that are greater than the partition element
      while ( v < sortData[--j] )
      {
        // The downward scan has no such stopper inside the sub-array, so it halts at the
        // sub-array's first index.
        if ( j == left )
        {
          break;
        }
      }
      // if the left and right indexes have passed each other
      if ( i >= j )
      {
        // we are done partitioning
        break;
      }
      else
      {
        // swap the pointers
        exchange( sortData, auxData, i, j );
      }

    }
    // swap the pointer element from the left up to, but not including the
    // right side with the element at the end of the array
    exchange( sortData, auxData, i, right );
    // After the last exchange, sortData[i] holds the pivot. Entries before i are not greater and
    // entries after it are not less, so quicksort can sort each side on its own.
    return i;
  }

  /**
   * Compare the two elements of the arrays (sorted by their array positions). If the element at
   * <em>sortData[idxB]</em> is less than the element at <em>sortData[idxA]</em>, swap the
   * elements (including the <em>auxData</em> elements) between the two array positions so that the
   * lesser value is first.
   *
   * @param sortData <code>int[] - Array of distinct integers</code>
   * @param auxData <code>byte[] - Array of data that must maintain its position relative to the
   *          sorted <em>sortData</em></code>
   * @param idxA - <code>Position to compare with idxB</code>
   * @param idxB - <code>Position to compare with idxA</code>
   */
  private static void compareExchange( int[] sortData, byte[] auxData, int idxA, int idxB )
  {
    // The comparison is strict, so equal keys are never exchanged.
    if ( sortData[idxB] < sortData[idxA] )
    {
      // auxData must reach every position sortData does. Otherwise ArrayIndexOutOfBoundsException
      // is thrown after sortData has already been swapped.
      exchange( sortData, auxData, idxA, idxB );
    }
    return;
  }

  /**
   * Exchange the <em>sortData</em> and <em>auxData</em> elements at the given positions. Note: The
   * two arrays must be the same length.
   *
   * @param sortData <code>int[] - Array of distinct integers</code>
   * @param auxData <code>byte[] - Array of data that must maintain its position relative to the
   *          sorted <em>sortData</em></code>
   * @param posA <code>Position to swap with posB</code>
   * @param posB <code>Position to swap with posA</code>
   */
  private static void exchange( int[] sortData, byte[] auxData, int posA, int posB )
  {
    // exit immediately if there is nothing to exchange
    if ( posA == posB )
    {
      // Swapping a position with itself would change nothing. This happens when quicksort's middle
      // index equals right - 1 on a two-element range.
      return;
    }
    // temporary holder for the int array element that will get overwritten
    int tempSortVal = sortData[posA];
    // move the int array element at posB position to posA
    sortData[posA] = sortData[posB];
    // populate the int array element at posB with the one temporarily held above
    sortData[posB] = tempSortVal;
    // temporary holder for the corresponding 'aux' array that will get overwritten
    byte tempAuxVal = auxData[posA];
    // move the corresponding 'aux' array element at posB position to posA
    auxData[posA] = auxData[posB];
    // populate the aux array element at posB with the one temporarily held above
    auxData[posB] = tempAuxVal;
  }

}
