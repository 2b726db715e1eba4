/*
 * Stores a Date as the eight-byte signed millisecond count from getTime and rebuilds it with new
 * Date(long); time zone and formatting play no part.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

/**
 * DataStreamMarshaller for marshalling instances of java.util.Date
 */
public class DateMarshaller implements DataStreamMarshaller<Date>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, Date date, DataOutput out) throws MarshalException
	{
		try
		{
			out.writeLong(date.getTime());
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public Date unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput in) throws MarshalException
	{
		long millisec;
		try
		{
			millisec = in.readLong();
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
		// Any long is accepted, and negative values denote instants before the epoch.
		return new Date(millisec);
	}
}
