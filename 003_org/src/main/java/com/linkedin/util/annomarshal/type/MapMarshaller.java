/*
 * Writes any map as an int entry count followed by each key and value with a type marker, so mixed
 * key and value types can be restored through the parent marshaller. Reading mirrors that layout
 * and always yields a HashMap, whatever map class was written.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MapMarshaller implements DataStreamMarshaller<Map<Object, Object>>
{
  @Override
  public void marshal(ObjectDataStreamMarshaller parentMarshaller, Map<Object, Object> map, DataOutput dataOutput)
      throws MarshalException
  {
    try
    {
      // write size
      dataOutput.writeInt(map.size());
      // write the objects
      for (Map.Entry<Object, Object> entry : map.entrySet())
      {
        // Key comes before value for each entry, and unmarshal reads them in this order, so
        // swapping the two would pair values with the wrong keys.
        parentMarshaller.marshalWithTypeMarker(entry.getKey(), dataOutput);
        parentMarshaller.marshalWithTypeMarker(entry.getValue(), dataOutput);
      }
    }
    catch(IOException e)
    {
      throw new MarshalException(e);
    }
  }

  @Override
  public Map<Object, Object> unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput dataInput) throws MarshalException
  {
    try
    {
      // read size
      int size = dataInput.readInt();
      // create the map
      Map<Object, Object> map = new HashMap<Object, Object>(size);
      // populate the map
      for (int i=0; i<size; i++)
      {
        Object key = parentMarshaller.unmarshalWithTypeMarker(dataInput);
        Object value = parentMarshaller.unmarshalWithTypeMarker(dataInput);
        // A key that appears twice in the stream keeps only its last value.
        map.put(key, value);
      }

      return map;
    }
    catch(IOException e)
    {
      throw new MarshalException(e);
    }
  }
}
