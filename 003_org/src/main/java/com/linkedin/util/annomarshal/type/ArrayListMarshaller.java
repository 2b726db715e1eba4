/*
 * Encodes an ArrayList as a four-byte element count followed by each element with its type marker.
 * Every element is handed to the parent marshaller, so a list may mix types and nest other
 * collections. Decoding rebuilds the elements in the same order.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

/**
 * DataStreamMarshaller for marshalling ArrayLists
 */

public class ArrayListMarshaller implements DataStreamMarshaller<ArrayList>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, ArrayList list, DataOutput out) throws MarshalException
	{
		try
		{
			out.writeInt(list.size());
			for (Object o : list) {
				parentMarshaller.marshalWithTypeMarker(o, out);
			}
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public ArrayList unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput in) throws MarshalException
	{
		try
		{
			int size = in.readInt();
			// marshal only ever writes a count of zero or more, so a negative count means damaged
			// input; zero yields an empty list.
			if (size < 0)
			{
				throw new MarshalException("Invalid list size: " + size);
			}
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < size; ++i) {
				Object o = parentMarshaller.unmarshalWithTypeMarker(in);
				list.add(o);
			}
			return list;
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}
}
