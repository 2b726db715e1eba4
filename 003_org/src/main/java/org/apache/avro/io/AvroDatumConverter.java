package org.apache.avro.io;

import org.apache.avro.Schema;

/**
 * Converts input values into objects that can be serialized and written with
 * Avro library writers.
 * 
 * @param <INPUT> The type of the input value.
 * @param <OUTPUT> The type of the output value
 */
public abstract class AvroDatumConverter<INPUT, OUTPUT> {

	/**
	 * Converts the input value into the output value.
	 * 
	 * @param input The input.
	 * @return The output.
	 */
	public abstract OUTPUT convert(INPUT input);

	/**
	 * Returns the writer schema that should be used by a
	 * {@link DatumWriter} when writing input values.
	 * 
	 * @return The schema of the objects that will be converted by this.
	 */
	public abstract Schema getWriterSchema();
}
