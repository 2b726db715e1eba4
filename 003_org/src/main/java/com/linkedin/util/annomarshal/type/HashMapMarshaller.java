/*
 * Encodes a HashMap as a four-byte entry count followed by each key and then its value, both
 * written with type markers by the parent marshaller. Entries appear in the map's iteration order.
 * Decoding reads the same layout into a new HashMap.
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

/**
 * DataStreamMarshaller for marshalling HashMaps
 */
public class HashMapMarshaller implements DataStreamMarshaller<HashMap<Object, Object>>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, HashMap<Object, Object> map, DataOutput out)
			throws MarshalException
	{
		try
		{
			out.writeInt(map.size());
			for (Map.Entry<Object, Object> entry : map.entrySet()) {
				parentMarshaller.marshalWithTypeMarker(entry.getKey(), out);
				parentMarshaller.marshalWithTypeMarker(entry.getValue(), out);
			}
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public HashMap<Object, Object> unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput in) throws MarshalException
	{
		try
		{
			int size = in.readInt();
			// A negative count can only come from damaged input; zero yields an empty map.
			if (size < 0)
			{
				throw new MarshalException("Invalid map size: " + size);
			}
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			for (int i = 0; i < size; ++i) {
				// The key must be read before its value to match the write order. If two decoded
				// keys are equal, put keeps the later value and the map ends up with fewer than
				// size entries.
				Object key = parentMarshaller.unmarshalWithTypeMarker(in);
				Object value = parentMarshaller.unmarshalWithTypeMarker(in);
				map.put(key, value);
			}
			return map;
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}
}
