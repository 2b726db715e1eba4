/*
 * Stand-in for the schema registry's incompatibility error
 * (com.linkedin.schemaregistry.AvroIncompatibleSchemaException), which no registry serves.
 */
package com.linkedin.schemaregistry;

public class AvroIncompatibleSchemaException extends Exception {
    private static final long serialVersionUID = 1L;

    public AvroIncompatibleSchemaException(String message) {
        super(message);
    }
}
