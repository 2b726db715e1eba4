/*
 * Groups the reflected metadata for one marshalled class: its MarshalType annotation, the field
 * that holds its version, its no-argument constructor and the metadata list for its fields. The
 * constructor sets each reference once and the class only returns them through getters.
 */
package com.linkedin.util.annomarshal.core;

import com.linkedin.util.annomarshal.annotation.MarshalType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

class AnnoMarshalTypeMetadata
{
  private final MarshalType _marshalTypeAnnotation;
  private final Field _annoMarshalVersionField;
  /**
   * Raw Constructor type, so newInstance returns Object and callers must cast the instance
   * themselves.
   */
  private final Constructor _noArgConstructor;
  /**
   * Stored by reference without a copy, so later changes to the caller's list show through
   * getAnnoMarshalFieldMetadataList.
   */
  private final List<AnnoMarshalFieldMetadata> _annoMarshalFieldMetadataList;

  public AnnoMarshalTypeMetadata(
      MarshalType marshalTypeAnnotation,
      Field annoMarshalVersionField,
      Constructor noArgConstructor,
      List<AnnoMarshalFieldMetadata> annoMarshalFieldMetadataList)
  {
    _marshalTypeAnnotation = marshalTypeAnnotation;
    _annoMarshalVersionField = annoMarshalVersionField;
    _noArgConstructor = noArgConstructor;
    _annoMarshalFieldMetadataList = annoMarshalFieldMetadataList;
  }

  public MarshalType getMarshalTypeAnnotation()
  {
    return _marshalTypeAnnotation;
  }

  public Field getAnnoMarshalVersionField()
  {
    return _annoMarshalVersionField;
  }

  public Constructor getNoArgConstructor()
  {
    return _noArgConstructor;
  }

  public List<AnnoMarshalFieldMetadata> getAnnoMarshalFieldMetadataList()
  {
    return _annoMarshalFieldMetadataList;
  }
}
