package com.linkedin.util.annomarshal.core;

/**
 * Factory for creating implementations of ObjectDataStreamMarshaller implementations
 */
public interface ObjectDataStreamMarshallerFactory
{
	/**
	 * Marshaller calls this once per marshal and once per unmarshal.
	 */
	public ObjectDataStreamMarshaller create();
}
