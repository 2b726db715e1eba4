/*
 * Delegates every read to a wrapped WeightedMap and copies that map on the first write while
 * shared is set, so many instances can point at one map until one of them changes.
 */
package org.lorleto.util;

import java.util.Map;

/**
 * A weighted map that performs a copy on write (COW) strategy. This allows to
 * reuse the same map structure for a lot of areas and only allocates the map
 * when data is modified, thus saving lots of objects in large application
 */
public class CopyOnWriteWeightedMap<K, V extends Comparable<? super V>, W extends Comparable<? super W>>
        extends WeightedMap<K, V, W> {

    private static final long serialVersionUID = 1L;

    private WeightedMap<K, V, W> weightedMap;

    private boolean shared;

    public CopyOnWriteWeightedMap(WeightedMap<K, V, W> originalWeightedMap) {
        super(null);
        this.weightedMap = originalWeightedMap;
        this.shared = true;
    }

    /**
     * The map built here belongs to this instance alone, so shared is cleared and writes go
     * straight to it.
     */
    public CopyOnWriteWeightedMap() {
        this(new WeightedMap<K, V, W>());
        this.shared = false;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Only another CopyOnWriteWeightedMap can be equal; equality then rests on the wrapped
        // maps' contents, not on sharing state.
        if (other == null || !(other.getClass() == getClass())) {
            return false;
        }

        CopyOnWriteWeightedMap<?, ?, ?> wm = (CopyOnWriteWeightedMap<?, ?, ?>) other;

        return weightedMap.equals(wm.weightedMap);
    }

    @Override
    public V get(K key) {
        return weightedMap.get(key);
    }

    @Override
    public WeightedValue<V, W> getWeighted(K key) {
        return weightedMap.getWeighted(key);
    }

    @Override
    public int hashCode() {
        return weightedMap.hashCode();
    }

    @Override
    public void put(K key, V value, W weight) {
        cloneIfShared();
        weightedMap.put(key, value, weight);
    }

    @Override
    public <KK extends K, VV extends V, WW extends W> void putAll(WeightedMap<KK, VV, WW> weightedMap) {
        // An empty source triggers no copy, so the map stays shared.
        if (weightedMap.size() > 0) {
            cloneIfShared();
            this.weightedMap.putAll(weightedMap);
        }
    }

    @Override
    public String toString() {
        return weightedMap.toString();
    }

    /**
     * Delegates to the wrapped map's copy, so this method adds no copy-on-write layer to the
     * result.
     */
    @Override
    public WeightedMap<K, V, W> copy() {
        return weightedMap.copy();
    }

    @Override
    public Iterable<Map.Entry<K, WeightedValue<V, W>>> entries() {
        return weightedMap.entries();
    }

    /**
     * Clears the flag before copying; afterwards the instance owns its map and later writes skip
     * the copy.
     */
    private void cloneIfShared() {
        if (shared) {
            this.shared = false;
            this.weightedMap = weightedMap.copy();
        }
    }

    @Override
    public int size() {
        return weightedMap.size();
    }
}
