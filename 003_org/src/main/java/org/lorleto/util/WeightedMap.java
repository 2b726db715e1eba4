/*
 * Keeps one value per key with a weight. A new value replaces the stored one only if its weight is
 * higher, or if the weights are equal and the value is smaller. The backing map comes from
 * subclasses through the protected constructor, or is a HashMap by default. putAll and copy
 * re-insert through put, so the same rule decides every merge. equals and hashCode delegate to the
 * backing map.
 */
package org.lorleto.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WeightedMap<K,V extends Comparable<? super V>,W extends Comparable<? super W>> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * entries() exposes this map's live entry set.
     */
    private final Map<K,WeightedValue<V,W>> map; // extensibility

    protected WeightedMap( Map<K,WeightedValue<V,W>> map ) {
        this.map = map;
    }

    public WeightedMap() {
        this( new HashMap<K,WeightedValue<V,W>>() );
    }

    /**
     * Say the stored pair is (5, w2). Then put(3, 2) replaces it, since 5 > 3. put(9, 1) is
     * ignored, and put(9, 4) replaces it. The asserts run only when assertions are enabled.
     */
    public void put( K key, V value, W weight ) {
        // passing null is not allowed
        assert(value!=null): "value shouldn't be null";
        assert(weight!=null): "weight shouldn't be null";

        WeightedValue<V,W> current = map.get(key);
        if ( current == null )
            map.put( key, new WeightedValue<V,W>(value, weight) );
        else {
            int weightComparison = current.weight.compareTo(weight);
            if ( weightComparison < 0 || ( weightComparison == 0 && current.value.compareTo(value) > 0 ) )
                map.put( key, new WeightedValue<V,W>(value, weight) );
        }
    }

    /**
     * Each key ends up holding whichever pair wins under put's rule, whatever the insertion order.
     */
    public <KK extends K,VV extends V,WW extends W> void putAll( WeightedMap<KK,VV,WW> weightedMap ) {
        for ( Map.Entry<KK,WeightedValue<VV,WW>> entry : weightedMap.entries()) {
            WeightedValue<VV,WW> wv = entry.getValue();
            this.put( entry.getKey(), wv.value, wv.weight );
        }
    }

    public V get( K key ) {
        WeightedValue<V,W> wv = map.get(key);
        // Returns null for an absent key.
        return wv == null ? null : wv.value;
    }

    public WeightedValue<V,W> getWeighted( K key ) {
        return map.get(key);
    }

    public WeightedMap<K,V,W> copy() {
        // The copy is always HashMap-backed, even when this map uses another Map. Values and
        // weights are shared, not cloned.
        WeightedMap<K,V,W> copy = new WeightedMap<K,V,W>();
        for ( Map.Entry<K,WeightedValue<V,W>> entry : entries() ) {
            WeightedValue<V,W> wv = entry.getValue();
            copy.put( entry.getKey(), wv.value, wv.weight );
        }
        return copy;
    }

    public Iterable<Map.Entry<K,WeightedValue<V,W>>> entries() {
        return map.entrySet();
    }

    public int size() { return map.size(); }

    public boolean equals( Object other ) {
        if ( other == this ) return true;
        // Exact class matching means a subclass instance never equals a base WeightedMap.
        if ( other == null || other.getClass() != this.getClass() ) return false;
        WeightedMap<?,?,?> wm = (WeightedMap<?,?,?>)other;
        return this.map.equals( wm.map );
    }
    public int hashCode() {
        return this.map.hashCode();
    }

    /**
     * An immutable pair that only WeightedMap can build, through the private constructor.
     */
    public static class WeightedValue<V,W> implements Serializable {

        private static final long serialVersionUID = 1L;

        private final V value;
        private final W weight;

        private WeightedValue( V value, W weight ) {
            // passing null is not allowed
            assert(value!=null): "value shouldn't be null";
            assert(weight!=null): "weight shouldn't be null";
            this.value = value;
            this.weight = weight;
        }
        public boolean equals( Object obj ) {
            if ( obj == this ) return true;
            if ( obj == null || obj.getClass() != this.getClass() ) return false;
            WeightedValue<?,?> wv = (WeightedValue<?,?>)obj;
            // Equality uses equals, so values that compareTo as 0 but differ under equals are
            // unequal.
            return this.value.equals(wv.value) && this.weight.equals(wv.weight);
        }
        public int hashCode() {
            int hash = 1777;
            hash = hash*31 + value.hashCode();
            hash = hash*31 + weight.hashCode();
            return hash;
        }
        public String toString() {
            // Gives "value:weight", e.g. "3:2".
            return value.toString() + ":" + weight.toString();
        }
        public V getValue() { return this.value; }
        public W getWeight() { return this.weight; }

    }

}
