/*
 * Encodes an int array as a four-byte element count followed by every element as four big-endian
 * bytes. The elements are packed into one ByteBuffer so they go out in a single write. Decoding
 * reads the byte block back and views it as ints.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * DataStreamMarshaller for marshalling int arrays
 */
public class IntArrayMarshaller implements DataStreamMarshaller<int[]>
{
	private static final int READ_CHUNK_SIZE = 8192;
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, int[] inIntArr, DataOutput out)
			throws MarshalException
	{
		// write int array compactly with a ByteBuffer underneath
		int numInts = inIntArr.length;
		// ByteBuffer defaults to big-endian, so the block matches what writeInt would emit for
		// each element: {1, 2} becomes 00 00 00 01 00 00 00 02.
		ByteBuffer buf = ByteBuffer.allocate(numInts * 4);

		for (int val : inIntArr)
			buf.putInt(val);

		try
		{
			out.writeInt(numInts); // write num of integers
			out.write(buf.array());
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public int[] unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput in) throws MarshalException
	{
		byte[] inByteArr;
		int numInts = 0;
		try
		{
			numInts = in.readInt();  // read num of integers
			// The upper bound keeps numInts * 4 within int range: 536870911 * 4 is 2147483644, and
			// one more element would wrap to a negative value.
			if (numInts < 0 || numInts > Integer.MAX_VALUE / 4)
			{
				throw new MarshalException("Invalid int array length: " + numInts);
			}
			inByteArr = readBytes(in, numInts * 4);  // read content
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}

		ByteBuffer buf = ByteBuffer.wrap(inByteArr);
		// asIntBuffer also reads big-endian, the same order marshal used, so every value comes
		// back unchanged.
		IntBuffer intBuf = buf.asIntBuffer();
		int[] outIntArr = new int[numInts];

		for (int i = 0; i < numInts; i++)
			outIntArr[i] = intBuf.get();

		return outIntArr;
	}

	/**
	 * The same chunked reader as in ByteArrayMarshaller: memory follows the bytes received, not
	 * the declared length, and a short stream ends in EOFException.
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
