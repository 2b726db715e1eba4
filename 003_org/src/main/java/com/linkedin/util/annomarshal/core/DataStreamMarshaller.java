package com.linkedin.util.annomarshal.core;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Interface for data stream marshallers.
 * 
 * @param <T> Type of object this data stream marshaller handles
 */
public interface DataStreamMarshaller<T>
{
  /**
   * Marshall this object to a stream
   * 
   * @param objectDataStreamMarshaller the top level object marshaller
   * @param object object to marshall
   * @param output data stream to marshall to
   */
  public void marshal(ObjectDataStreamMarshaller objectDataStreamMarshaller,
                      T object,
                      DataOutput output) throws MarshalException;

  /**
   * Unmarshall object from a stream
   * 
   * @param objectDataStreamMarshaller the top level object marshaller
   * @param input data stream to read from
   * @return object from the stream
   */
  public T unmarshal(ObjectDataStreamMarshaller objectDataStreamMarshaller,
                     DataInput input) throws MarshalException;
}
