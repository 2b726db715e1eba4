/*
 * Stores a Date under a name of a data tree as its milliseconds since the epoch in decimal text,
 * and parses that text back into a Date.
 */
package org.lorleto.util.datatree.serializers;

import java.util.Date;

import org.lorleto.util.data.MissingDataException;
import org.lorleto.util.datatree.DataTree;
import org.lorleto.util.datatree.MutableDataTree;

/**
 * Stores a date as its milliseconds since the epoch.
 */
public class DataSerializerDate implements DataSerializer<Date> {
  public static final DataSerializerDate instance = new DataSerializerDate();

  public Date deserialize(DataTree dataTree_, String name_) throws MissingDataException, DataSerializerException {
    String value = dataTree_.getString(name_);
    try {
      // Text that is not a decimal long, such as abc, makes parseLong fail. The failure is
      // rethrown with the name and raw value in its message.
      return new Date(Long.parseLong(value));
    }
    catch (NumberFormatException e) {
      throw new DataSerializerException("not a date: " + name_ + "=" + value, e);
    }
  }

  public void serialize(MutableDataTree dataTree_, String name_, Date value_) throws DataSerializerException {
    // A Date 1500 ms after the epoch is stored as 1500.
    dataTree_.setValue(name_, String.valueOf(value_.getTime()));
  }
}
