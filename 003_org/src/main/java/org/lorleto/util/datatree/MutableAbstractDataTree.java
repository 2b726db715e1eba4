/*
 * Implements the convenience setters of MutableDataTree on top of setValue(String, String) and
 * createChild, which subclasses provide. Numbers, booleans and enum values become strings, and
 * enum names become keys through _enumCodec. Serializer overloads let the serializer write into
 * this tree. setAll copies another tree recursively.
 */
package org.lorleto.util.datatree;

import java.util.Collection;

import org.lorleto.util.data.MissingDataException;
import org.lorleto.util.datatree.serializers.DataSerializer;
import org.lorleto.util.datatree.serializers.DataSerializerException;
import org.lorleto.util.enums.EnumCodec;

public abstract class MutableAbstractDataTree extends AbstractDataTree implements MutableDataTree {
  public MutableAbstractDataTree() {
  }

  public MutableAbstractDataTree(final EnumCodec enumCodec_) {
    super(enumCodec_);
  }

  public <E extends Enum<E>> void setValue(final E name_, final String value_) {
    setValue(_enumCodec.encode(name_), value_);
  }

  public <E extends Enum<E>,T extends Number> void setValue(final E name_, final T value_) {
    setValue(_enumCodec.encode(name_), value_);
  }

  public <T extends Number> void setValue(final String name_, final T value_) {
    // Uses the number's toString, e.g. Integer 42 gives "42" and Double 1.5 gives "1.5"; a null
    // value_ throws NullPointerException here.
    setValue(name_, value_.toString());
  }

  public void setValue(final String name_, final boolean value_) {
    // Stores "true" or "false", which getBoolean reads back.
    setValue(name_, String.valueOf(value_));
  }

  public void setValue(final String name_, final Enum value_) {
    // Encodes with the same codec that getEnum decodes with, so values round-trip within one tree.
    setValue(name_, _enumCodec.encode(value_));
  }

  public <E extends Enum<E>, T> void setValue(final DataSerializer<T> dataSerializer_, final E name_, final T value_) throws DataSerializerException {
    setValue(dataSerializer_, _enumCodec.encode(name_), value_);
  }

  public <T> void setValue(final DataSerializer<T> dataSerializer_, final String name_, final T value_) throws DataSerializerException {
    dataSerializer_.serialize(this, name_, value_);
  }

  /**
   * Copies one value under the same name; it throws MissingDataException if dt_ holds no value
   * there.
   */
  public void setValue(final DataTree dt_, final String name_) throws MissingDataException {
    setValue(name_, dt_.getString(name_));
  }

  /**
   * Merges rather than replaces: values overwrite existing ones of the same name, and each source
   * child becomes a new child, appended and filled recursively. In MapDataTree, a child name that
   * already holds a value here makes createChild throw IllegalArgumentException.
   */
  public void setAll(final DataTree dt_) {
    final Collection<Entry> entries = dt_.getEntries();
    for (Entry entry : entries) {
      String entryName = entry.getName();
      if (entry.isChild()) {
        final Collection<DataTree> allChildren = dt_.getChildren(entryName);
        for (DataTree dataTree : allChildren) {
          final MutableDataTree child = createChild(entryName);
          child.setAll(dataTree);
        }
      }
      else {
        setValue(dt_, entryName);
      }
    }
  }


}
