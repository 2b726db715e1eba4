/*
 * Read contract for a tree of named entries, where each name holds either one string value or a
 * group of child trees. Typed getters parse the stored string. Overloads without a default throw
 * MissingDataException when the name is absent, and those with a default return it instead. Child
 * access comes in four flavours: throw, null, caller-supplied default, or an empty tree.
 */
package org.lorleto.util.datatree;

import java.util.Collection;

import org.lorleto.util.data.MissingDataException;
import org.lorleto.util.datatree.serializers.DataSerializer;
import org.lorleto.util.datatree.serializers.DataSerializerException;

public interface DataTree {
  public static final String MODULE = DataTree.class.getName();

  /**
   * Throws MissingDataException when name_ holds no value; a child group under that name does not
   * count as a value.
   */
  public String getString(String name_) throws MissingDataException;

  public <T extends Enum<T>> String getString(T name_) throws MissingDataException;

  public <T extends Enum<T>> T getEnum(Class<T> enumClass_, String name_) throws MissingDataException;

  public <T extends Enum<T>> T getEnum(Class<T> enumClass_, String name_, T defaultEnum_);

  public boolean getBoolean(String name_) throws MissingDataException, IllegalArgumentException;

  public boolean getBoolean(String name_, boolean defaultValue_);

  public double getDouble(String name_) throws MissingDataException, NumberFormatException;

  public double getDouble(String name_, double defaultValue_);

  public float getFloat(String name_) throws MissingDataException, NumberFormatException;

  public float getFloat(String name_, float defaultValue_);

  public byte getByte(String name_) throws MissingDataException, NumberFormatException;

  public byte getByte(String name_, byte defaultValue_);

  public char getChar(String name_) throws MissingDataException, IllegalArgumentException;

  public char getChar(String name_, char defaultValue_);

  public int getInt(String name_) throws MissingDataException, NumberFormatException;

  public int getInt(String name_, int defaultValue_);

  public short getShort(String name_) throws MissingDataException, NumberFormatException;

  public short getShort(String name_, short defaultValue_);

  public long getLong(String name_) throws MissingDataException, NumberFormatException;

  public long getLong(String name_, long defaultValue_);

  public String getString(String name_, String defaultValue_);

  public <T> T getData(DataSerializer<T> dataSerializer_, String name_) throws MissingDataException, DataSerializerException;

  public <T> T getData(DataSerializer<T> dataSerializer_, String name_, T defaultValue_);

  public boolean hasValue(String name_);

  public <T extends Enum<T>> boolean hasValue(T name_);

  /**
   * Returns null, rather than throwing, when no child is stored under name_.
   */
  public DataTree getChildOrNull(String name_);

  /**
   * Throws MissingDataException when no child group exists under name_; when the group holds
   * several children, only one is returned.
   */
  public DataTree getChild(String name_) throws MissingDataException;

  public DataTree getChild(String name_, DataTree defaultChild_);

  public DataTree getChildOrEmpty(String name_);

  public boolean hasChild(String name_);

  /**
   * Returns the children of every name together, not grouped by name.
   */
  public Collection<DataTree> getChildren();

  /**
   * Returns every child stored under one name, which is how repeated names are read back.
   */
  public Collection<DataTree> getChildren(String name_) throws MissingDataException;

  /**
   * Names of child groups only; value names come from getNames.
   */
  public Collection<String> getChildrenNames();

  /**
   * Names of value entries only; child names come from getChildrenNames.
   */
  public Collection<String> getNames();

  /**
   * Lists each name once, whatever its kind; isChild tells which accessor reads it.
   */
  public Collection<Entry> getEntries();

  public boolean hasEntry(String name_);

  public DataTree getObject(String name_);

  /**
   * One named slot of the tree. isChild selects between the value accessors and the child
   * accessors.
   */
  public static interface Entry {
    public String getName();

    public boolean isChild();
  }
}
