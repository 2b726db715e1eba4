/*
 * Stores a java.sql.Date as its millisecond time value in one long and rebuilds it from that
 * value, so the stored form is exactly eight bytes.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.Date;

public class SqlDateMarshaller implements DataStreamMarshaller<Date>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, Date date, DataOutput dataOutput)
			throws MarshalException
	{
		try
		{
			// getTime carries whatever time of day the Date holds, and that part comes back
			// unchanged, since nothing here truncates it.
			dataOutput.writeLong(date.getTime());
		}
		catch(IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public Date unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput dataInput)
			throws MarshalException
	{
		long millisec;

		try
		{
			millisec = dataInput.readLong();
		}
		catch(IOException e)
		{
			throw new MarshalException(e);
		}

		return new Date(millisec);
	}
}
