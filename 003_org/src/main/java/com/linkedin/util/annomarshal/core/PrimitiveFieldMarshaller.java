/*
 * Copies primitive values between a binary stream and either an object's reflected Field or a slot
 * of a primitive array. Each method picks the DataOutput or DataInput call from the field's
 * declared type or the array's component type. Values are written bare, with no tag or length: one
 * byte for boolean or byte, two for char or short, four for int or float, and eight for long or
 * double. Reads must therefore follow the same fields and indices, in the same order, as the
 * writes that produced the stream.
 */
package com.linkedin.util.annomarshal.core;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class PrimitiveFieldMarshaller
{
	public PrimitiveFieldMarshaller()
	{
	}

	/**
	 * The getter needs reflective access to the field, and an IllegalAccessException is wrapped in
	 * MarshalException. An int field holding 5 is written as the bytes 00 00 00 05, high byte
	 * first.
	 */
	void marshalField(Object obj, Field field, DataOutput out) throws MarshalException
	{
		Class type = field.getType();

		try
		{
			if (type == boolean.class)
			{
				out.writeBoolean(field.getBoolean(obj));
			} else if (type == byte.class)
			{
				out.writeByte(field.getByte(obj));
			} else if (type == char.class)
			{
				out.writeChar(field.getChar(obj));
			} else if (type == short.class)
			{
				out.writeShort(field.getShort(obj));
			} else if (type == int.class)
			{
				out.writeInt(field.getInt(obj));
			} else if (type == long.class)
			{
				out.writeLong(field.getLong(obj));
			} else if (type == float.class)
			{
				out.writeFloat(field.getFloat(obj));
			} else if (type == double.class)
			{
				out.writeDouble(field.getDouble(obj));
			} else
			{
				// Reached for any field type that is not one of the eight primitives, for example
				// String or an array type.
				throw new MarshalException("Unsupported primitive type: " + type.getName());
			}
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new MarshalException(e);
		}
	}

	/**
	 * arrayObj must be a primitive array; for an Object[] the component type falls through to the
	 * error branch. An index outside the array makes java.lang.reflect.Array throw
	 * ArrayIndexOutOfBoundsException, which is not wrapped.
	 */
	void marshalArrayElem(Object arrayObj, int index, DataOutput out) throws MarshalException
	{
		Class type = arrayObj.getClass().getComponentType();

		try
		{
			if (type == boolean.class)
			{
				out.writeBoolean(Array.getBoolean(arrayObj, index));
			} else if (type == byte.class)
			{
				out.writeByte(Array.getByte(arrayObj, index));
			} else if (type == char.class)
			{
				out.writeChar(Array.getChar(arrayObj, index));
			} else if (type == short.class)
			{
				out.writeShort(Array.getShort(arrayObj, index));
			} else if (type == int.class)
			{
				out.writeInt(Array.getInt(arrayObj, index));
			} else if (type == long.class)
			{
				out.writeLong(Array.getLong(arrayObj, index));
			} else if (type == float.class)
			{
				out.writeFloat(Array.getFloat(arrayObj, index));
			} else if (type == double.class)
			{
				out.writeDouble(Array.getDouble(arrayObj, index));
			} else
			{
				throw new MarshalException("Unsupported primitive type: " + type.getName());
			}
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	/**
	 * Reads exactly the bytes that marshalField writes for the same type and stores them through
	 * reflection. A stream that ends early raises EOFException, which is wrapped like any other
	 * IOException.
	 */
	void unmarshalField(DataInput in, Object obj, Field field) throws MarshalException
	{
		Class type = field.getType();

		try
		{
			if (type == boolean.class)
			{
				field.setBoolean(obj, in.readBoolean());
			} else if (type == byte.class)
			{
				field.setByte(obj, in.readByte());
			} else if (type == char.class)
			{
				field.setChar(obj, in.readChar());
			} else if (type == short.class)
			{
				field.setShort(obj, in.readShort());
			} else if (type == int.class)
			{
				field.setInt(obj, in.readInt());
			} else if (type == long.class)
			{
				field.setLong(obj, in.readLong());
			} else if (type == float.class)
			{
				field.setFloat(obj, in.readFloat());
			} else if (type == double.class)
			{
				field.setDouble(obj, in.readDouble());
			} else
			{
				throw new MarshalException("Unsupported primitive type: " + type.getName());
			}
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new MarshalException(e);
		}
	}

	/**
	 * Fills one slot of an existing primitive array, so the caller must create the array at its
	 * full length before reading any element.
	 */
	void unmarshalArrayElem(DataInput in, Object arrayObj, int index) throws MarshalException
	{
		Class type = arrayObj.getClass().getComponentType();

		try
		{
			if (type == boolean.class)
			{
				Array.setBoolean(arrayObj, index, in.readBoolean());
			} else if (type == byte.class)
			{
				Array.setByte(arrayObj, index, in.readByte());
			} else if (type == char.class)
			{
				Array.setChar(arrayObj, index, in.readChar());
			} else if (type == short.class)
			{
				Array.setShort(arrayObj, index, in.readShort());
			} else if (type == int.class)
			{
				Array.setInt(arrayObj, index, in.readInt());
			} else if (type == long.class)
			{
				Array.setLong(arrayObj, index, in.readLong());
			} else if (type == float.class)
			{
				Array.setFloat(arrayObj, index, in.readFloat());
			} else if (type == double.class)
			{
				Array.setDouble(arrayObj, index, in.readDouble());
			} else
			{
				throw new MarshalException("Unsupported primitive type: " + type.getName());
			}
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}
}
