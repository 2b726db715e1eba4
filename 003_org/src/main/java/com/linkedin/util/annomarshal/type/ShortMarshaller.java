/*
 * Writes a Short as the two big-endian bytes of DataOutput.writeShort and reads it back with
 * readShort, wrapping IOExceptions in MarshalException.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ShortMarshaller implements DataStreamMarshaller<Short>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, Short shortObj, DataOutput dataOutput)
			throws MarshalException
	{
		try
		{
			// A null value fails on unboxing with NullPointerException before anything is written.
			dataOutput.writeShort(shortObj);
		}
		catch(IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public Short unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput dataInput)
			throws MarshalException
	{
		short shortVal;

		try
		{
			// readShort sign-extends, so negative values round-trip; for example -1 is written as
			// 0xFFFF and reads back as -1.
			shortVal = dataInput.readShort();
		}
		catch(IOException e)
		{
			throw new MarshalException(e);
		}

		return new Short(shortVal);
	}
}
