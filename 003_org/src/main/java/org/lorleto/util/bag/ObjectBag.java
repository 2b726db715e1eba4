package org.lorleto.util.bag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Read-only keyed view of Baggable objects. An optional default is returned by getOrDefault for
 * unknown IDs.
 */
public class ObjectBag<K, V extends Baggable<K>> implements Serializable 
{
  private static final long     serialVersionUID = 1L;

  private final Map<K, V>       _objects;
  private final V               _defaultObject;

  public ObjectBag(Map<K, V> objects)
  {
    this(null, objects);
  }

  public ObjectBag(Collection<V> objects)
  {
    this(null, buildMap(objects));
  }

  public ObjectBag(V defaultObject, Map<K, V> objects)
  {
    // Wrapped, not copied, so later changes to the caller's map are visible through the bag.
    _objects = Collections.unmodifiableMap(objects);
    _defaultObject = defaultObject;
  }

  public ObjectBag(V defaultObject, Collection<V> objects)
  {
    this(defaultObject, buildMap(objects));
  }

  public ObjectBag(V defaultObject, V[] objects)
  {
    this(defaultObject, Arrays.asList(objects));
  }

  public ObjectBag(V... objects)
  {
    this(null, Arrays.asList(objects));
  }

  private static <K, V extends Baggable<K>> Map<K, V> buildMap(Collection<V> objects)
  {
    // Insertion order is kept for getFirst. A duplicate ID keeps its first position but the later
    // value: [a1, b, a2] gives order a, b with a2 under a.
    HashMap<K, V> res = new LinkedHashMap<K, V>();
    for (V object : objects)
    {
      res.put(object.getBagID(), object);
    }
    return res;
  }

  /**
   * Returns the object for the given object identifier or throws
   * NoSuchObjectInBagException if the object doesn't exist in this bag
   * 
   * @param objectBagID
   * @return
   * @throws NoSuchObjectInBagException
   */
  public <T extends V> T get(K objectBagID) throws NoSuchObjectInBagException
  {
    V object = _objects.get(objectBagID);
    // A stored null value is treated the same as a missing ID.
    if (object == null)
      throw new NoSuchObjectInBagException(objectBagID.toString());
    // The cast is unchecked. A wrong T fails with ClassCastException where the caller assigns the
    // result.
    return (T) object;
  }

  /**
   * Returns the first object contained in this bag or throws
   * NoSuchObjectInBagException if this bag is empty.
   * 
   * Since the underlying map is built from a LinkedHashMap, the order of the
   * objects should be preserved.
   * 
   * @return
   * @throws NoSuchObjectInBagException
   */
  public V getFirst() throws NoSuchObjectInBagException
  {
    if (_objects.size() == 0)
      throw new NoSuchObjectInBagException();
    // getAsList copies the values when the collection is not a List, so this costs one copy per
    // call.
    return getAsList().get(0);
  }

  /**
   * Returns the first object contained in this bag or NULL if this bag is empty.
   * 
   * Since the underlying map is built from a LinkedHashMap, the order of the
   * objects should be preserved.
   * 
   * @return
   */
  public V findFirst()
  {
    if (_objects.size() == 0)
      return null;
    return getAsList().get(0);
  }

  /**
   * Returns the object for the given object identifier. If the identifier isn't
   * in the bag, it will return the given default value.
   * 
   * @param objectBagID
   * @return
   */
  public <T extends V> T get(K objectBagID, V defaultValue)
  {
    V object = _objects.get(objectBagID);
    // The default is also returned when the stored value is null.
    if (object == null)
      object = defaultValue;
    return (T) object;
  }

  public <T extends V> T find(K objectBagID)
  {
    // Returns null for unknown IDs instead of throwing.
    return (T) _objects.get(objectBagID);
  }

  public Iterator<V> iterator()
  {
    return _objects.values().iterator();
  }

  public Collection<V> getAsCollection()
  {
    // Live read-only view of the values.
    return _objects.values();
  }

  public List<V> getAsList()
  {
    Collection<V> objects = getAsCollection();
    List<V> res;
    // A List is returned as is. Otherwise a new copy is made, and changing that copy does not
    // affect the bag.
    if (objects instanceof List)
    {
      res = (List<V>) objects;
    }
    else
    {
      res = new ArrayList<V>(objects);
    }
    return res;
  }

  public int size()
  {
    return _objects.size();
  }

  public boolean isEmpty()
  {
    return _objects.isEmpty();
  }

  public <T extends V> T getOrDefault(K objectBagID)
  {
    // Returns null for unknown IDs when the bag was built without a default.
    return get(objectBagID, _defaultObject);
  }

  /**
   * Returns the set of object IDs for the objects that aren't in this bag.
   * 
   * @param objectBagIDs
   *          the set to be filtered depending on the content of this bag
   * @return the set of object IDs that aren't in this bag
   */
  public Set<K> filter(Set<K> objectBagIDs)
  {
    // Modifies and returns the caller's set, which must be mutable. For example, {a, b, c} against
    // a bag holding a becomes {b, c}.
    objectBagIDs.removeAll(_objects.keySet());
    return objectBagIDs;
  }

  /**
   * Given a list of object IDs and a comparator, returns a list of objects
   * ordered according to the comparator.
   * 
   * @param objectBagIDs
   * @param comparator
   * @return
   * @throws NoSuchObjectInBagException
   */
  public List<V> sort(K[] objectBagIDs, Comparator<? super V> comparator) throws NoSuchObjectInBagException
  {
    ArrayList<V> list = new ArrayList<V>(objectBagIDs.length);
    for (K objectBagID : objectBagIDs)
    {
      // One unknown ID aborts the whole sort. Repeated IDs appear more than once in the result.
      list.add(get(objectBagID));
    }
    Collections.sort(list, comparator);
    return list;
  }

  /**
   * Given a list of object IDs and a comparator, returns a list of objects
   * ordered according to the comparator.
   * 
   * @param objectBagIDs
   * @param comparator
   * @return
   * @throws NoSuchObjectInBagException
   */
  public List<V> sort(Collection<K> objectBagIDs, Comparator<? super V> comparator) throws NoSuchObjectInBagException
  {
    ArrayList<V> list = new ArrayList<V>(objectBagIDs.size());
    for (K objectBagID : objectBagIDs)
    {
      list.add(get(objectBagID));
    }
    Collections.sort(list, comparator);
    return list;
  }

  /**
   * Sorts according to the comparator the given objects
   * 
   * @param comparator
   * @return the list of objects from this bag sorted according to a comparator
   */
  public List<V> sort(Comparator<? super V> comparator)
  {
    // Works on a copy, so sorting never reorders the bag.
    ArrayList<V> list = new ArrayList<V>(_objects.values());
    Collections.sort(list, comparator);
    return list;
  }

  public boolean contains(K objectBagID)
  {
    return _objects.containsKey(objectBagID);
  }
}
