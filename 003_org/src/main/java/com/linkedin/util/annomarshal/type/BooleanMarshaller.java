/*
 * Writes a Boolean wrapper as the single byte that DataOutput.writeBoolean produces, and reads it
 * back into a new Boolean.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * DataStreamMarshaller for marshalling wrapper Boolean
 */
public class BooleanMarshaller implements DataStreamMarshaller<Boolean>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, Boolean booleanObj, DataOutput out) throws MarshalException
	{
		try
		{
			// The value is auto-unboxed here, so a null Boolean throws NullPointerException rather
			// than MarshalException.
			out.writeBoolean(booleanObj);
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public Boolean unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput in) throws MarshalException
	{
		boolean booleanVal;

		try
		{
			booleanVal = in.readBoolean();
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}

		// readBoolean treats any nonzero byte as true, so only a zero byte decodes to false.
		return new Boolean(booleanVal);
	}
}
