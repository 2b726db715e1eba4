package org.apache.avro.io;

import org.apache.avro.Schema;
import org.apache.avro.hadoop.io.AvroDeserializer;
import org.apache.avro.mapred.AvroValue;
import org.apache.avro.mapred.AvroWrapper;

/**
 * Hadoop deserializer for {@link AvroValue} objects.
 *
 * @param <D> The Java type of the Avro data to deserialize.
 */
public class AvroValueDeserializer<D>
  extends AvroDeserializer<AvroWrapper<D>, D> {

  public AvroValueDeserializer(
      Schema writerSchema,
      Schema readerSchema) {
    super(writerSchema, readerSchema, AvroValueDeserializer.class.getClassLoader());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @SuppressWarnings("unchecked")
  protected AvroWrapper<D> createAvroWrapper() {
    // The raw AvroValue type is why the unchecked warning is suppressed; the wrapped datum starts
    // out null.
    return new org.apache.avro.mapred.AvroValue(null);
  }
}
