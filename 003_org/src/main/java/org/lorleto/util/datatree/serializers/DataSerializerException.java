package org.lorleto.util.datatree.serializers;

/**
 * Thrown when a value cannot be turned into or read from a data tree.
 */
public class DataSerializerException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public DataSerializerException(String message) {
    super(message);
  }

  public DataSerializerException(String message, Throwable cause) {
    super(message, cause);
  }
}
