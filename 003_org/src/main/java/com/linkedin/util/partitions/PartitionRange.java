/*
 * A range of partition keys that tests membership, key support, overlap with other ranges and
 * whether another range is the same kind.
 */
package com.linkedin.util.partitions;

public interface PartitionRange
{
  boolean isInRange(PartitionKey key);
  boolean isSupported(PartitionKey key);
  boolean hasOverlap(PartitionRange range);
  boolean isSameKind(PartitionRange range);
  <T extends PartitionRange> boolean is(Class<T> clazz);
  <T extends PartitionRange> T as(Class<T> clazz);
}
