package com.linkedin.util.annomarshal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Provides the basic settings for marshalling the fields of a class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface MarshalType
{
  // Default for versionField. A class that keeps the default must name its version field exactly
  // this, since the name is used as given.
  static final String DEFAULT_VERSION_FIELD_NAME = "_annoMarshalVersion";

  /**
   * Name of field in the class that holds the version.
   */
  String versionField() default DEFAULT_VERSION_FIELD_NAME;

  /**
   * Specifies if the data model should track the version of internal fields.
   * Fields may have the version specified using a {@code MarshalField} annotation.
   */
  boolean versioned() default true;

  /**
   * All fields will default to shared (across all data model versions)
   *
   * The only time this will not be true for a field is when there is a declared
   * {@link MarshalField} annotation on a field that limits compatibility.
   *
   * This value can be set to false and then only fields
   * annotated with {@link MarshalField} annotations will be marshalled.
   *
   * This value defaults to true.
   */
  boolean marshalFields() default true;
}
