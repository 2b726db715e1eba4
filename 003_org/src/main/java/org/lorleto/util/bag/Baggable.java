package org.lorleto.util.bag;

/**
 * Supplies the key an ObjectBag indexes this object by. Objects with equal IDs replace one another
 * when a bag is built.
 */
public interface Baggable<K>
{
  /**
   * The object namespace within a bag
   */
  K getBagID();
}
