/*
 * Maps partition keys to values of type T, singly, in bulk, grouped by value, or by range overlap.
 */
package com.linkedin.util.partitions;

import java.util.Map;
import java.util.Set;

public interface PartitionMgr<T>
{
  T get(PartitionKey key);
  Map<PartitionKey,T> get(Set<PartitionKey> keys);
  Map<T,Set<PartitionKey>> getPartitionBuckets(Set<PartitionKey> keys);
  Set<T> getAll();
  Set<T> getPartitionsWithOverlap(PartitionRange range);
}
