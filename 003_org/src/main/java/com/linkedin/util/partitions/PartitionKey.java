/*
 * Marks a partition key; is and as test and narrow its concrete class.
 */
package com.linkedin.util.partitions;

public interface PartitionKey
{
  <T extends PartitionKey> boolean is(Class<T> clazz);
  <T extends PartitionKey> T as(Class<T> clazz);
}
