/*
 * Writes a Long as the eight big-endian bytes of DataOutput.writeLong and reads it back with
 * readLong, wrapping any IOException in a MarshalException.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LongMarshaller implements DataStreamMarshaller<Long>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, Long aLong, DataOutput dataOutput)
			throws MarshalException
	{
		try
		{
			// Unboxing here means a null value throws NullPointerException, not a
			// MarshalException.
			dataOutput.writeLong(aLong);
		}
		catch(IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public Long unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput dataInput)
			throws MarshalException
	{
		long longVal;

		try
		{
			// Fewer than eight bytes left gives an EOFException, which is wrapped like any other
			// IOException.
			longVal = dataInput.readLong();
		}
		catch(IOException e)
		{
			throw new MarshalException(e);
		}

		return new Long(longVal);
	}
}
