/*
 * Builds AnnoMarshaller instances that all share one map of per-class stream marshallers, given
 * directly, read from a Config bean, or defaulting to the library's default map. Each create call
 * returns a fresh marshaller with its own class sequence table.
 */
package com.linkedin.util.annomarshal.core;

import com.linkedin.util.annomarshal.type.TypeMarshallerMapFactory;

import java.util.Map;

/**
 * {@link ObjectDataStreamMarshallerFactory} implementation for {@link AnnoMarshaller}.
 */
public class AnnoMarshallerFactory implements ObjectDataStreamMarshallerFactory
{
  /**
   * Kept as given, not copied; each created marshaller wraps it in an unmodifiable view, so later
   * changes to this map show through in those marshallers.
   */
  private final Map<Class, DataStreamMarshaller> _knownTypeMarshallerMap;

  /**
   * Constructor.  Uses default type marshaller map.
   */
  public AnnoMarshallerFactory()
  {
    this(TypeMarshallerMapFactory.DEFAULT_TYPE_MARSHALLER_MAP);
  }
  
  /**
   * Constructor.
   * 
   * @param knownTypeMarshallerMap mapping of classes with a registered {@link DataStreamMarshaller}.
   */
  public AnnoMarshallerFactory(Map<Class, DataStreamMarshaller> knownTypeMarshallerMap)
  {
    _knownTypeMarshallerMap = knownTypeMarshallerMap;
  }
  
  /*
   * (non-Javadoc)
   * @see com.linkedin.util.annomarshal.core.ObjectDataStreamMarshallerFactory#create()
   */
  @Override
  public ObjectDataStreamMarshaller create()
  {
    return new AnnoMarshaller(_knownTypeMarshallerMap);
  }

  /**
   * Configuration class.
   */
  public static class Config
  {
    private Map<Class, DataStreamMarshaller> knownTypeMarshallerMap;

    public Map<Class, DataStreamMarshaller> getKnownTypeMarshallerMap()
    {
      return knownTypeMarshallerMap;
    }

    public void setKnownTypeMarshallerMap(Map<Class, DataStreamMarshaller> knownTypeMarshallerMap)
    {
      this.knownTypeMarshallerMap = knownTypeMarshallerMap;
    }
  }

  /**
   * If the Config's map was never set, null is stored here and create then fails, since
   * Collections.unmodifiableMap rejects null.
   */
  public AnnoMarshallerFactory(Config config)
  {
    this(config.getKnownTypeMarshallerMap());
  }
}
