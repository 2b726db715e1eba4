/*
 * Writes a Character wrapper as two bytes, high byte first, through writeChar, and reads it back
 * with readChar into a new Character.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * DataStreamMarshaller for marshalling wrapper Character
 */
public class CharacterMarshaller implements DataStreamMarshaller<Character>
{
	@Override
	public void marshal(ObjectDataStreamMarshaller parentMarshaller, Character charObj, DataOutput out) throws MarshalException
	{
		try
		{
			// Only one UTF-16 code unit is stored, so 'A' becomes the bytes 00 41. A character
			// outside the Basic Multilingual Plane needs two separate Character values.
			out.writeChar(charObj.charValue());
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	@Override
	public Character unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput in) throws MarshalException
	{
		char charVal;

		try
		{
			charVal = in.readChar();
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}

		return new Character(charVal);
	}
}
