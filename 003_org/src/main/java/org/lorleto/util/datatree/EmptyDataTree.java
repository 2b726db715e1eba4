/*
 * A tree with no entries, shared through INSTANCE so that lookups on missing children still yield
 * an object that can be queried. Every read either throws MissingDataException or returns the
 * caller's default. Every collection it hands out is empty and unmodifiable.
 */
package org.lorleto.util.datatree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.lorleto.util.data.MissingDataException;
import org.lorleto.util.datatree.serializers.DataSerializer;

/**
 * This is a DataTree that contains no value
 */
public class EmptyDataTree extends AbstractDataTree {
  public static final EmptyDataTree INSTANCE = new EmptyDataTree();
  /**
   * Built once and shared, so callers cannot add to what they receive.
   */
  private final static Collection<DataTree> EMPTY_DATA_TREE_COLLECTION = Collections.unmodifiableCollection(new ArrayList<DataTree>());
  private final static Collection<String> EMPTY_STRING_COLLECTION = Collections.unmodifiableCollection(new ArrayList<String>());
  private final static Collection<Entry> EMPTY_ENTRY_COLLECTION = Collections.unmodifiableCollection(new ArrayList<Entry>());

  /**
   * Returns the default directly instead of probing hasValue through a thrown exception.
   */
  @Override
  public String getString(final String name_, final String defaultValue_) {
    return defaultValue_;
  }

  @Override
  public String getString(final String name_) throws MissingDataException {
    throw new MissingDataException(name_);
  }

  @Override
  public DataTree getChild(final String name_) throws MissingDataException {
    throw new MissingDataException(name_);
  }

  @Override
  public DataTree getChild(final String name_, final DataTree defaultChild_) {
    return defaultChild_;
  }

  /**
   * Never calls the serializer, since there is nothing to deserialize.
   */
  @Override
  public <T> T getData(final DataSerializer<T> dataSerializer_, final String name_, final T defaultValue_) {
    return defaultValue_;
  }

  @Override
  public DataTree getChildOrEmpty(final String name_) {
    // Returns this, so chained lookups stay on the singleton instead of allocating.
    return this;
  }

  @Override
  public boolean hasChild(final String name_) {
    return false;
  }

  @Override
  public Collection<DataTree> getChildren() {
    return EMPTY_DATA_TREE_COLLECTION;
  }

  @Override
  public Collection<DataTree> getChildren(final String name_) throws MissingDataException {
    // Throws like the other named lookups, rather than returning an empty collection.
    throw new MissingDataException(name_);
  }

  @Override
  public Collection<String> getChildrenNames() {
    return EMPTY_STRING_COLLECTION;
  }

  @Override
  public Collection<String> getNames() {
    return EMPTY_STRING_COLLECTION;
  }

  @Override
  public Collection<Entry> getEntries() {
    return EMPTY_ENTRY_COLLECTION;
  }

  @Override
  public boolean hasEntry(final String name_) {
    return false;
  }
}
