/*
 * Writes a String with DataOutput.writeUTF, which puts a two-byte length and then modified UTF-8
 * bytes, and reads it back with readUTF.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StringMarshaller implements DataStreamMarshaller<String>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, String string, DataOutput dataOutput)
			throws MarshalException
	{
		try
		{
			// An encoded form longer than 65535 bytes makes writeUTF throw UTFDataFormatException,
			// an IOException, so it surfaces as a MarshalException; a null string throws
			// NullPointerException.
			dataOutput.writeUTF(string);
		}
		catch(IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public String unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput dataInput)
			throws MarshalException
	{
		try
		{
			return dataInput.readUTF();
		}
		catch(IOException e)
		{
			throw new MarshalException(e);
		}
	}
}
