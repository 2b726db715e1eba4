package org.apache.avro.io;

import org.apache.avro.Schema;
import org.apache.avro.hadoop.io.AvroDeserializer;
import org.apache.avro.mapred.AvroKey;
import org.apache.avro.mapred.AvroWrapper;

/**
 * Hadoop deserializer for {@link AvroKey} objects.
 *
 * @param <D> The Java type of the Avro data to deserialize.
 */
public class AvroKeyDeserializer<D>
  extends AvroDeserializer<AvroWrapper<D>, D> {

  public AvroKeyDeserializer(
      Schema writerSchema,
      Schema readerSchema) {
    super(writerSchema, readerSchema, AvroKeyDeserializer.class.getClassLoader());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @SuppressWarnings("unchecked")
  protected AvroWrapper<D> createAvroWrapper() {
    // The raw AvroKey type is why the unchecked warning is suppressed; the wrapped datum starts
    // out null.
    return new org.apache.avro.mapred.AvroKey(null);
  }
}
