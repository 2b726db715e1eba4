package com.linkedin.util.batch;

import java.util.Collection;

/**
 * BatchableCall that is passed to a batcher. After every batch is generated, the batcher will
 * invoke this call with the items of that batch.
 *
 * @param <E> The type of thing that is being batched.
 */
public interface BatchableCall<E>
{
  /**
   * A call per-batched set
   *
   * @param items the items that are being batched
   */
  void call(Collection<E> items) throws Exception;
}
