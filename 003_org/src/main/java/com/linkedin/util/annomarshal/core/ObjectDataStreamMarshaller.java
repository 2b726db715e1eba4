package com.linkedin.util.annomarshal.core;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * This interface defines high-level methods to marshal and unmarshal java objects
 * You can easily create your own implementation of this interface to work with Marshaller
 */

public interface ObjectDataStreamMarshaller
{
	/**
	 * Marshal a high-level Java object to an output stream
	 */
	public void marshal(Object obj, DataOutput out) throws MarshalException;

	/**
	 * Marshal a high-level Java object to an output stream
	 * The class id information is also included in the output stream
	 */
	public void marshalWithTypeMarker(Object obj, DataOutput out) throws MarshalException;

	/**
	 * Unmarshal a single java object from an input stream
	 */
	public Object unmarshal(DataInput in, Class cls) throws MarshalException;

	/**
	 * Unmarshal a single java object from an input stream
	 * The class id information is also included in the input stream
	 */
	public Object unmarshalWithTypeMarker(DataInput in) throws MarshalException;
}
