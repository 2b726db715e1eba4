/*
 * Stand-in for the schema registry's compatibility check (com.linkedin.schemaregistry.KafkaSchemaVerifier),
 * which no registry serves. Avro's own SchemaCompatibility does the check: readers of either schema
 * must be able to read data written with the other.
 */
package com.linkedin.schemaregistry;

import org.apache.avro.Schema;
import org.apache.avro.SchemaCompatibility;
import org.apache.avro.SchemaCompatibility.SchemaCompatibilityType;
import org.apache.avro.SchemaCompatibility.SchemaPairCompatibility;

public class KafkaSchemaVerifier {
    private static final KafkaSchemaVerifier INSTANCE = new KafkaSchemaVerifier();

    public static KafkaSchemaVerifier get() {
        return INSTANCE;
    }

    public void verifyCompatibility(Schema oldSchema, Schema newSchema) throws AvroIncompatibleSchemaException {
        check(SchemaCompatibility.checkReaderWriterCompatibility(newSchema, oldSchema), "the new schema cannot read data written with the old one");
        check(SchemaCompatibility.checkReaderWriterCompatibility(oldSchema, newSchema), "the old schema cannot read data written with the new one");
    }

    private static void check(SchemaPairCompatibility result, String problem) throws AvroIncompatibleSchemaException {
        if (result.getType() != SchemaCompatibilityType.COMPATIBLE) {
            throw new AvroIncompatibleSchemaException(problem + ": " + result.getDescription());
        }
    }
}
