package com.linkedin.util.annomarshal.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.lorleto.util.io.FastDataReadChannel;
import org.lorleto.util.io.FastDataWriteChannel;

/**
 * Use Marshaller to marshal and unmarshal arbitrary java objects to/from byte arrays
 * You should only need to use this provided class for marshalling. However, you can extend it if
 * necessary.
 */

public class Marshaller<T>
{
	private final ObjectDataStreamMarshallerFactory _marshallerFactory;

	/**
	 * Create a new Marshaller with the given marshaller factory
	 */
	public Marshaller(ObjectDataStreamMarshallerFactory marshallerFactory) {
		_marshallerFactory = marshallerFactory;
	}

	/**
	 * Create a new Marshaller using AnnoMarshaller as its main marshalling engine.
	 */
	public Marshaller() {
		this(new AnnoMarshallerFactory());
	}

	/**
	 * Marshal the given object to a byte array
	 */
	public byte[] marshal(T obj) throws MarshalException
	{
		// The factory is asked for a new engine on every call; none is kept between calls.
		ObjectDataStreamMarshaller marshaller = _marshallerFactory.create();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FastDataWriteChannel writeChannel = new FastDataWriteChannel(baos);
		marshaller.marshal(obj, writeChannel);

		try
		{
			// Flush before copying, so any bytes still held by the write channel reach baos before
			// toByteArray.
			writeChannel.flush();
			byte[] marshalledObj = baos.toByteArray();
			// The bytes are copied before close; if close fails they are dropped and a
			// MarshalException is thrown instead.
			writeChannel.close();
			return marshalledObj;
		}
		catch (IOException e)
		{
			throw new MarshalException(e);
		}
	}

	/**
	 * Unmarshal the given byte array to an object
	 */
	@SuppressWarnings("unchecked")
	public T unmarshal(byte[] marshalledObj, Class type) throws MarshalException
	{
		ObjectDataStreamMarshaller marshaller = _marshallerFactory.create();
		ByteArrayInputStream bais = new ByteArrayInputStream(marshalledObj);
		FastDataReadChannel readChannel = new FastDataReadChannel(bais);
		// The unchecked cast to T checks nothing at run time, so a mismatch between type and T
		// surfaces only where the caller uses the result.
		T obj = (T) marshaller.unmarshal(readChannel, type);

		try {
			// If close fails, the object already read is dropped and a MarshalException is thrown.
			readChannel.close();
			return obj;
		}
		catch (IOException e) {
			throw new MarshalException(e);
		}
	}

	/**
	 * Pre-defined config holding Marshaller settings
	 */
	public static class Config
	{
		private ObjectDataStreamMarshallerFactory _marshallerFactory;

		/**
		 * Returns the factory for creating the main object marshalling engine
		 */
		public ObjectDataStreamMarshallerFactory getMarshallerFactory() {
			return _marshallerFactory;
		}

		/**
		 * Set the factory for creating the main object marshalling engine.
		 * For example, you can provide a factory creating a AnnoMarshaller
		 */
		public void setMarshallerFactory(
				ObjectDataStreamMarshallerFactory marshallerFactory) {
			_marshallerFactory = marshallerFactory;
		}
	}

	/**
	 * Create a new Marshaller using the given config
	 */
	public Marshaller(Config config) {
		// An unset Config passes a null factory, which fails only at the first marshal or
		// unmarshal.
		this(config.getMarshallerFactory());
	}
}
