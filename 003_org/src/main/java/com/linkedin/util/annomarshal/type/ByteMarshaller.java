/*
 * Writes a Byte wrapper as one raw byte and reads it back into a new Byte.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * DataStreamMarshaller for marshalling wrapper Byte
 */
public class ByteMarshaller implements DataStreamMarshaller<Byte>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, Byte byteObj, DataOutput out) throws MarshalException
	{
		try
		{
			// byteValue() on a null Byte throws NullPointerException, which is not wrapped.
			out.writeByte(byteObj.byteValue());
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public Byte unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput in) throws MarshalException
	{
		byte byteVal;

		try
		{
			byteVal = in.readByte();
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}

		// readByte returns a signed value, so a stored byte with every bit set comes back as -1.
		return new Byte(byteVal);
	}
}
