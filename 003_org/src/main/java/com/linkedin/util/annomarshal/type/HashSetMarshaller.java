/*
 * Encodes a HashSet as a four-byte count followed by each member with its type marker, in
 * iteration order, and decodes the same layout into a new HashSet.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashSet;

/**
 * DataStreamMarshaller for marshalling HashSets
 */
public class HashSetMarshaller implements DataStreamMarshaller<HashSet>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, HashSet set, DataOutput out) throws MarshalException
	{
		try
		{
			out.writeInt(set.size());
			for (Object obj : set) {
				parentMarshaller.marshalWithTypeMarker(obj, out);
			}
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public HashSet unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput in) throws MarshalException
	{
		try
		{
			// A negative count is rejected, and zero gives an empty set. Members are added one at
			// a time, so equal decoded members collapse and the set can hold fewer than size
			// elements.
			int size = in.readInt();
			if (size < 0)
			{
				throw new MarshalException("Invalid set size: " + size);
			}
			HashSet<Object> set = new HashSet<Object>();
			for (int i = 0; i < size; ++i) {
				Object obj = parentMarshaller.unmarshalWithTypeMarker(in);
				set.add(obj);
			}
			return set;
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}
}
