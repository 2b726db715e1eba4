/*
 * Writes a Double wrapper as eight bytes through writeDouble and reads them back into a new
 * Double.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * DataStreamMarshaller for marshalling wrapper Double
 */
public class DoubleMarshaller implements DataStreamMarshaller<Double>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, Double doubleObj, DataOutput out) throws MarshalException
	{
		try
		{
			// writeDouble stores the bits of Double.doubleToLongBits, so every NaN is written in
			// one canonical form, while infinities and -0.0 round-trip exactly.
			out.writeDouble(doubleObj);
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public Double unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput in) throws MarshalException
	{
		double doubleVal;

		try
		{
			doubleVal = in.readDouble();
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}

		return new Double(doubleVal);
	}
}
