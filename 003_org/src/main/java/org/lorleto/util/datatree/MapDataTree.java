/*
 * Mutable DataTree backed by an insertion-ordered map from each name to an Entry. An entry is
 * either a ValueEntry holding one string or a ChildEntry holding a list of child trees. A name can
 * repeat as children but never holds both kinds at once. Reads look up the entry and check its
 * kind before casting. setValue replaces entries, while setChild and createChild append to a
 * name's group. Every listing follows first-insertion order, and createChild hands this tree's
 * codec on to new children.
 */
package org.lorleto.util.datatree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lorleto.util.data.MissingDataException;
import org.lorleto.util.enums.EnumCodec;

@SuppressWarnings({"MethodReturnOfConcreteClass", "FieldRepeatedlyAccessedInMethod"})
public class MapDataTree extends MutableAbstractDataTree implements MutableDataTree, Serializable {
  public static final String MODULE = MapDataTree.class.getName();
  private static final long serialVersionUID = 1L;

  // Each key equals its entry's name. Replacing a key keeps its original position in the iteration
  // order.
  private final Map<String, Entry> _entries = new LinkedHashMap<String, Entry>();

  public static abstract class EntryImpl implements Entry, Serializable {
    private final String _name;

    public EntryImpl(final String name_) {
      _name = name_;
    }

    public String getName() {
      return _name;
    }
  }

  // Immutable once built.
  public static class ValueEntry extends EntryImpl implements Serializable {
    private final String _value;

    private static final long serialVersionUID = 1L;

    public ValueEntry(final String name_, final String value_) {
      super(name_);
      _value = value_;
    }

    public String getValue() {
      return _value;
    }

    public boolean isChild() {
      return false;
    }
  }

  // Only setChild creates one, and it adds a child straight away, so the list is never empty.
  public static class ChildEntry extends EntryImpl implements Serializable {
    private final List<DataTree> _children = new ArrayList<DataTree>();

    private static final long serialVersionUID = 1L;

    public ChildEntry(final String name_) {
      super(name_);
    }

    public boolean isChild() {
      return true;
    }

    public void addChild(final DataTree child_) {
      _children.add(child_);
    }

    public List<DataTree> getChildren() {
      // Returns the live list, which setChild appends to directly.
      return _children;
    }
  }

  public MapDataTree() {
  }

  public MapDataTree(final EnumCodec enumCodec_) {
    super(enumCodec_);
  }

  // The cast is safe because isChild false means a ValueEntry.
  public String getString(final String name_) throws MissingDataException {
    final Entry entry = _entries.get(name_);
    if (entry == null || entry.isChild()) {
      throw new MissingDataException(name_);
    }
    return ((ValueEntry) entry).getValue();
  }

  public DataTree getChild(final String name_) throws MissingDataException {
    final Entry entry = _entries.get(name_);
    if (entry == null || !entry.isChild()) {
      throw new MissingDataException(name_);
    }
    // Returns the first child only; after setChild("a", t1) and setChild("a", t2) this yields t1.
    return ((ChildEntry) entry).getChildren().get(0);
  }

  public boolean hasChild(final String name_) {
     final Entry entry = _entries.get(name_);
    return (entry != null && entry.isChild());
  }

  // Overrides the exception-based probe with a direct map lookup.
  public boolean hasValue(String name_) {
    final Entry entry = _entries.get(name_);
    return (entry != null && !entry.isChild());
  }

  // Flattens the groups in entry order into a fresh list that the caller may modify.
  public List<DataTree> getChildren() {
    final List<DataTree> res = new ArrayList<DataTree>();
    for (Entry entry : _entries.values()) {
      if (entry.isChild()) {
        ChildEntry childEntry = (ChildEntry) entry;
        res.addAll(childEntry.getChildren());
      }
    }
    return res;
  }

  public Collection<DataTree> getChildren(final String name_) throws MissingDataException {
    final Entry entry = _entries.get(name_);
    if (entry == null || !entry.isChild()) {
      throw new MissingDataException(name_);
    }
    // A read-only view over the live list, so children added later show up in it.
    return Collections.unmodifiableList(((ChildEntry) entry).getChildren());
  }

  public Collection<String> getChildrenNames() {
    final List<String> childrenNames = new ArrayList<String>();
    for (Entry entry : _entries.values()) {
      if (entry.isChild()) {
        childrenNames.add(entry.getName());
      }
    }
    return childrenNames;
  }

  public Collection<String> getNames() {
    final List<String> names = new ArrayList<String>();
    for (Entry entry : _entries.values()) {
      if (!entry.isChild()) {
        names.add(entry.getName());
      }
    }
    return names;
  }

  public Collection<Entry> getEntries() {
    // A read-only view, so it reflects later changes to this tree.
    return Collections.unmodifiableCollection(_entries.values());
  }

  public boolean hasEntry(final String name_) {
    return _entries.containsKey(name_);
  }

  public void setValue(final String name_, final String value_) {
    // A null value is ignored, so setValue("a", "x") followed by setValue("a", null) leaves "x".
    if (value_ == null) {
      return;
    }
    // Overwrites any existing entry of that name, a child group included.
    _entries.put(name_, new ValueEntry(name_, value_));
  }

  // The new child is appended to the name's group and returned for filling. If the name already
  // holds a value, setChild throws IllegalArgumentException.
  public MutableDataTree createChild(final String name_) {
    final MapDataTree child = new MapDataTree(_enumCodec);
    setChild(name_, child);
    return child;
  }

  public void setChild(final String name_, final DataTree child_) {
    // A null child is ignored, leaving any existing group unchanged.
    if (child_ == null) {
      return;
    }
    List<DataTree> children = null;
    Entry entry = _entries.get(name_);
    if (entry == null) {
      final ChildEntry childEntry = new ChildEntry(name_);
      _entries.put(name_, childEntry);
      children = childEntry.getChildren();
    }
    else {
      // A value is never turned into a child group; the caller must remove it first.
      if (!entry.isChild()) {
        throw new IllegalArgumentException("there is a value with the same name " + name_);
      }
      children = ((ChildEntry) entry).getChildren();
    }
    children.add(child_);
  }

  // Removes value entries only; a child group with the same name is left in place.
  public void removeValue(final String name_) {
    if (hasValue(name_)) {
      _entries.remove(name_);
    }
  }
}
