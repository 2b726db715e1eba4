/*
 * Writes an Integer wrapper as four bytes, high byte first, through writeInt, and reads them back
 * into a new Integer.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * DataStreamMarshaller for marshalling wrapper Integer
 */
public class IntegerMarshaller implements DataStreamMarshaller<Integer>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, Integer intObj, DataOutput out) throws MarshalException
	{
		try
		{
			// Unboxing throws NullPointerException for a null Integer; 258 is written as 00 00 01
			// 02.
			out.writeInt(intObj);
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public Integer unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput in) throws MarshalException
	{
		int intVal;

		try
		{
			intVal = in.readInt();
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}

		// Each call creates a new Integer object rather than returning a cached instance.
		return new Integer(intVal);
	}
}
