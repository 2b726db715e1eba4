/*
 * Stores a Timestamp as its millisecond time in a long followed by its nanosecond field in an int,
 * twelve bytes in all, and restores both in the same order.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.Timestamp;

public class SqlTimestampMarshaller implements DataStreamMarshaller<Timestamp>
{

	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, Timestamp date, DataOutput dataOutput)
			throws MarshalException
	{
		try
		{
			dataOutput.writeLong(date.getTime());
			// the nanos keep the sub-millisecond precision
			dataOutput.writeInt(date.getNanos());
		}
		catch(IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public Timestamp unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput dataInput)
			throws MarshalException
	{
		long millisec;
		int nanos;
		
		try
		{
			millisec = dataInput.readLong();
			nanos = dataInput.readInt();
		}
		catch(IOException e)
		{
			throw new MarshalException(e);
		}

		Timestamp timestamp = new Timestamp(millisec);
		// The constructor keeps only millisecond precision, so the nanos must be set afterwards.
		// For example, a stored time ending in .123 seconds with nanos 123456789 first gets nanos
		// 123000000, and setNanos then restores 123456789.
		timestamp.setNanos(nanos);
		return timestamp;
	}

}
