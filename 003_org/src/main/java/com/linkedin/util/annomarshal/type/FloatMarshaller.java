/*
 * Writes a Float wrapper as four bytes through writeFloat and reads them back into a new Float.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * DataStreamMarshaller for marshalling wrapper Float
 */
public class FloatMarshaller implements DataStreamMarshaller<Float>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, Float floatObj, DataOutput out) throws MarshalException
	{
		try
		{
			// The value is unboxed here, so a null Float throws NullPointerException. The bits
			// come from Float.floatToIntBits, which maps every NaN to one canonical pattern.
			out.writeFloat(floatObj);
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public Float unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput in) throws MarshalException
	{
		float floatVal;

		try
		{
			floatVal = in.readFloat();
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}

		return new Float(floatVal);
	}
}
