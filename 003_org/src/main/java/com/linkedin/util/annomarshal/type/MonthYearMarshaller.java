/*
 * Stores a MonthYear as two ints, year first and month second, and rebuilds it from the same two
 * ints, turning IOExceptions into MarshalExceptions.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.lorleto.util.MonthYear;

public class MonthYearMarshaller implements DataStreamMarshaller<MonthYear>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, MonthYear monthYear, DataOutput dataOutput)
			throws MarshalException
	{
		try
		{
			// Both values are plain ints, so the year-then-month order must match the reads in
			// unmarshal; a swap would go unnoticed.
			dataOutput.writeInt(monthYear.getYear());
			dataOutput.writeInt(monthYear.getMonth());
		}
		catch(IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public MonthYear unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput dataInput)
			throws MarshalException
	{
		int year, month;

		try
		{
			year = dataInput.readInt();
			month = dataInput.readInt();
		}
		catch(IOException e)
		{
			throw new MarshalException(e);
		}

		// The ints go to the MonthYear constructor as read, with no range check in this class.
		return new MonthYear(year, month);
	}
}
