/*
 * A Set whose elements expire a fixed timeout after they were last added. A HashMap from each
 * element to its AgedElt record gives lookups. A LinkedList holds the same records in add order,
 * which with a non-decreasing clock is also expiry order, since every expiry is add time plus the
 * same timeout. Every query method first purges expired entries by binary-searching that list for
 * the first live record and dropping everything before it. add purges only once a scheduled
 * deadline has passed, while remove and clear never purge.
 */
package org.lorleto.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgedSet
    implements Set
{

  private static class AgedElt
  {
    private final Object _o;

    /**
     * Absolute time in milliseconds; an element whose expiry equals the current time already
     * counts as expired.
     */
    private final long _expirationTime;

    private AgedElt(Object o, long expirationTime)
    {
      _o = o;
      _expirationTime = expirationTime;
    }
  }

  private final List _list = new LinkedList();

  private final Map _map = new HashMap();

  private final long _timeout;

  /**
   * Earliest time at which add will purge again. Every purge pushes it one timeout ahead, so a run
   * of adds does not scan the list on each call.
   */
  private long _nextDeleteTimeInAdd;

  public AgedSet(long timeout)
  {
    _timeout = timeout;
    _nextDeleteTimeInAdd = System.currentTimeMillis() + _timeout;
  }

  public boolean add(Object obj)
  {
    long now = System.currentTimeMillis();
    if (now > _nextDeleteTimeInAdd)
      deleteOldObjects();
    // Re-adding an element gives it a fresh expiry: the old record is removed by a linear scan and
    // the new one appended at the tail, which keeps the list ordered. The result is true only when
    // the map held no record for the element, even an expired one not yet purged.
    AgedElt elt = new AgedElt(obj, now + _timeout);
    AgedElt previous = (AgedElt) _map.put(obj, elt);
    if (previous != null)
      _list.remove(previous);
    _list.add(elt);
    return previous == null;
  }

  public boolean addAll(Collection collection)
  {
    boolean res = false;
    // Uses |= rather than a short-circuit or, so every element is added even after an earlier add
    // returned true.
    for (Iterator iter = collection.iterator(); iter.hasNext();)
      res |= add(iter.next());
    return res;
  }

  public void clear()
  {
    _list.clear();
    _map.clear();
  }

  public boolean contains(Object obj)
  {
    deleteOldObjects();
    return _map.containsKey(obj);
  }

  public boolean containsAll(Collection collection)
  {
    deleteOldObjects();
    for (Iterator iter = collection.iterator(); iter.hasNext();)
      if (!_map.containsKey(iter.next()))
        return false;
    return true;
  }

  public boolean isEmpty()
  {
    deleteOldObjects();
    return _map.isEmpty();
  }

  public Iterator iterator()
  {
    deleteOldObjects();
    // Expiry is checked once, before iteration starts; elements that expire while the iterator is
    // in use are still returned.
    return _map.keySet().iterator();
  }

  public boolean remove(Object obj)
  {
    AgedElt elt = (AgedElt) _map.remove(obj);
    if (elt != null)
      _list.remove(elt);
    return elt != null;
  }

  public boolean removeAll(Collection collection)
  {
    boolean res = false;
    for (Iterator iter = collection.iterator(); iter.hasNext();)
      res |= remove(iter.next());
    return res;
  }

  public boolean retainAll(Collection collection)
  {
    throw new UnsupportedOperationException();
  }

  public int size()
  {
    deleteOldObjects();
    return _map.size();
  }

  public Object[] toArray()
  {
    deleteOldObjects();
    return _map.keySet().toArray();
  }

  public Object[] toArray(Object[] obj)
  {
    deleteOldObjects();
    return _map.keySet().toArray(obj);
  }

  private void deleteOldObjects()
  {
    long now = System.currentTimeMillis();
    _nextDeleteTimeInAdd = now + _timeout;
    int idx = findIndex(now);
    if (idx == -1)
      return;
    // subList(0, idx) is exactly the expired prefix. Its keys leave the map before the prefix is
    // cleared from the list. Example: expiries [100, 200, 300] at now 200 give idx 2, so the first
    // two records go.
    for (Iterator iter = _list.subList(0, idx).iterator(); iter.hasNext();) {
      AgedElt elt = (AgedElt) iter.next();
      _map.remove(elt._o);
    }
    _list.subList(0, idx).clear();
  }

  /*
   * Binary search over the list (sorted by expiration time) for the index of
   * the first element that has not yet expired.
   */
  private int findIndex(long now)
  {
    // Returns -1 for an empty list, 0 if the head is still live, and size if all records have
    // expired. Otherwise it keeps l on an expired record and r on a live one until the two are
    // adjacent, then returns r.
    int l = 0;
    int r = _list.size() - 1;
    if (r == -1)
      return -1;
    long lExp = ((AgedElt) _list.get(l))._expirationTime;
    if (lExp > now)
      return l;
    long rExp = ((AgedElt) _list.get(r))._expirationTime;
    if (rExp <= now)
      return r + 1;
    int m;
    while (r - l > 1) {
      m = (r + l) / 2;
      long mExp = ((AgedElt) _list.get(m))._expirationTime;
      if (mExp > now)
        r = m;
      else
        l = m;
    }
    return r;
  }
}
