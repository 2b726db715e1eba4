/*
 * Write contract on top of DataTree. It stores values as strings under names, copies single values
 * or whole trees from another DataTree, removes values, and attaches child trees under a name,
 * where one name can collect several children.
 */
package org.lorleto.util.datatree;

import org.lorleto.util.data.MissingDataException;
import org.lorleto.util.datatree.serializers.DataSerializer;
import org.lorleto.util.datatree.serializers.DataSerializerException;

public interface MutableDataTree extends DataTree {
  public <E extends Enum<E>, T extends Number> void setValue(E name_, T value_);

  public <T extends Number> void setValue(String name_, T value_);

  public void setValue(String name_, boolean value_);

  public void setValue(String name_, Enum value_);

  public <E extends Enum<E>> void setValue(E name_, String value_);

  public void setValue(String name_, String value_);

  public void setValue(DataTree dt_, String name_) throws MissingDataException;

  public <T> void setValue(DataSerializer<T> dataSerializer_, String name_, T value_) throws DataSerializerException;

  public <E extends Enum<E>, T> void setValue(DataSerializer<T> dataSerializer_, E name_, T value_) throws DataSerializerException;

  public void setAll(DataTree dt_);

  /**
   * Removes a value stored under name_.
   */
  public void removeValue(String name_);

  /**
   * Returns the new child already attached under name_, ready to be filled.
   */
  public MutableDataTree createChild(String name_);

  public void setChild(String name_, DataTree child_);
}
