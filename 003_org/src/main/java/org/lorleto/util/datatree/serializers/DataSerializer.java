package org.lorleto.util.datatree.serializers;

import org.lorleto.util.data.MissingDataException;
import org.lorleto.util.datatree.DataTree;
import org.lorleto.util.datatree.MutableDataTree;

/**
 * Stores values of one type under a name of a data tree and reads them back.
 */
public interface DataSerializer<T> {
  public T deserialize(DataTree dataTree_, String name_) throws MissingDataException, DataSerializerException;

  public void serialize(MutableDataTree dataTree_, String name_, T value_) throws DataSerializerException;
}
