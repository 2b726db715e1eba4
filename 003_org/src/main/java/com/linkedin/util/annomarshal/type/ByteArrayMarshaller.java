/*
 * Encodes a byte array as its four-byte length followed by the raw bytes, and decodes the same
 * layout.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * DataStreamMarshaller for marshalling byte arrays
 */
public class ByteArrayMarshaller implements DataStreamMarshaller<byte[]>
{
	/**
	 * Upper bound on the temporary read buffer, whatever length the stream declares.
	 */
	private static final int READ_CHUNK_SIZE = 8192;
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, byte[] inByteArr, DataOutput out)
			throws MarshalException
	{
		try
		{
			out.writeInt(inByteArr.length); // write num of bytes
			out.write(inByteArr);
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public byte[] unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput in) throws MarshalException
	{
		byte[] byteArr;
		int numBytes = 0;
		try
		{
			numBytes = in.readInt();  // read num of bytes
			if (numBytes < 0)
			{
				throw new MarshalException("Invalid byte array length: " + numBytes);
			}
			byteArr = readBytes(in, numBytes);  // read content
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
		return byteArr;
	}

	/**
	 * Reads numBytes in pieces of at most READ_CHUNK_SIZE, so memory grows with the bytes actually
	 * delivered rather than with the declared length. If the stream ends early, readFully throws
	 * EOFException. A length of 20000 is read as chunks of 8192, 8192 and 3616; a length of 0
	 * skips the loop and returns an empty array.
	 */
	private static byte[] readBytes(DataInput in, int numBytes) throws IOException
	{
		int chunkSize = Math.min(numBytes, READ_CHUNK_SIZE);
		ByteArrayOutputStream content = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = numBytes;
		while (remaining > 0)
		{
			int len = Math.min(remaining, chunk.length);
			in.readFully(chunk, 0, len);
			content.write(chunk, 0, len);
			remaining -= len;
		}
		return content.toByteArray();
	}
}
