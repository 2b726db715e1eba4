/*
 * Holds the reflected data needed to marshal one field: the Field, its MarshalField annotation and
 * a Class, all set once by the constructor and then only read.
 */
package com.linkedin.util.annomarshal.core;

import com.linkedin.util.annomarshal.annotation.MarshalField;

import java.lang.reflect.Field;

class AnnoMarshalFieldMetadata
{
  private final Field _field;
  private final MarshalField _marshalFieldAnnotation;
  /**
   * Stored as passed in rather than read from _field, so it can differ from the field's declared
   * type.
   */
  private final Class _type;

  public AnnoMarshalFieldMetadata(
      Field field, MarshalField marshalField, Class type)
  {
    _field = field;
    _marshalFieldAnnotation = marshalField;
    _type = type;
  }

  public Field getField()
  {
    return _field;
  }

  public MarshalField getMarshalFieldAnnotation()
  {
    return _marshalFieldAnnotation;
  }

  public Class getType()
  {
    return _type;
  }
}
