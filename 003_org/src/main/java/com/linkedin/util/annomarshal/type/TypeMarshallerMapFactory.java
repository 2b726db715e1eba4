package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.lorleto.util.MonthYear;

/**
 * This factory pattern static class is used to instantiate a map with default type marshallers.
 */
public class TypeMarshallerMapFactory
{
  public static final Map<Class, DataStreamMarshaller> DEFAULT_TYPE_MARSHALLER_MAP;

  static
  {
    // create a map
    Map<Class, DataStreamMarshaller> typeMarshallerMap = new HashMap<Class, DataStreamMarshaller>();
    // attach the default type marshallers
    typeMarshallerMap.put(Boolean.class, new BooleanMarshaller());
    typeMarshallerMap.put(Byte.class, new ByteMarshaller());
    typeMarshallerMap.put(Character.class, new CharacterMarshaller());
    typeMarshallerMap.put(Short.class, new ShortMarshaller());
    typeMarshallerMap.put(Integer.class, new IntegerMarshaller());
    typeMarshallerMap.put(Long.class, new LongMarshaller());
    typeMarshallerMap.put(Float.class, new FloatMarshaller());
    typeMarshallerMap.put(Double.class, new DoubleMarshaller());
    typeMarshallerMap.put(String.class, new StringMarshaller());
    typeMarshallerMap.put(Date.class, new DateMarshaller());
    typeMarshallerMap.put(java.sql.Date.class, new SqlDateMarshaller());
    typeMarshallerMap.put(Timestamp.class, new SqlTimestampMarshaller());
    typeMarshallerMap.put(int[].class, new IntArrayMarshaller());
    typeMarshallerMap.put(byte[].class, new ByteArrayMarshaller());
    typeMarshallerMap.put(ArrayList.class, new ArrayListMarshaller());
    typeMarshallerMap.put(HashMap.class, new HashMapMarshaller());
    typeMarshallerMap.put(HashSet.class, new HashSetMarshaller());
    Map unmodifiableMap = Collections.unmodifiableMap(Collections.EMPTY_MAP);
    typeMarshallerMap.put(unmodifiableMap.getClass(), new MapMarshaller());
    typeMarshallerMap.put(MonthYear.class, new MonthYearMarshaller());
    typeMarshallerMap.put(Locale.class, new LocaleMarshaller());

    // make the map unmodifiable, so that the callers just get a copy of it
    DEFAULT_TYPE_MARSHALLER_MAP = Collections.unmodifiableMap(typeMarshallerMap);
  }

  /**
   * Returns a copy of the default type marshaller map, which the caller is free to alter.
   */
  public static Map<Class, DataStreamMarshaller> getDefaultTypeMarshallerMap()
  {
    return new HashMap<Class, DataStreamMarshaller>(DEFAULT_TYPE_MARSHALLER_MAP);
  }

  /**
   * Returns a map of type marshallers which includes the default type marshallers. If the input map includes any marshaller overrides,
   * then these take priority.
   */
  public static Map<Class, DataStreamMarshaller> getTypeMarshallerMap(Map<Class, DataStreamMarshaller> inTypeMarshallerMap)
  {
    // create a map
    Map<Class, DataStreamMarshaller> retTypeMarshallerMap = new HashMap<Class, DataStreamMarshaller>(DEFAULT_TYPE_MARSHALLER_MAP);
    
    // attach the input marshallers, enabling overwriting of the default marshaller
    retTypeMarshallerMap.putAll(inTypeMarshallerMap);
    
    return retTypeMarshallerMap;
  }

  /**
   * Configuration class.
   */
  public static class Config
  {
    private Map<Class, DataStreamMarshaller> _inTypeMarshallerMap;

    /**
     * @return the inTypeMarshallerMap
     */
    public Map<Class, DataStreamMarshaller> getInTypeMarshallerMap()
    {
      return _inTypeMarshallerMap;
    }

    /**
     * @param inTypeMarshallerMap the inTypeMarshallerMap to set
     */
    public void setInTypeMarshallerMap(Map<Class, DataStreamMarshaller> inTypeMarshallerMap)
    {
      _inTypeMarshallerMap = inTypeMarshallerMap;
    }
  }

  /**
   * Returns a map of type marshallers.
   */
  public static Map<Class, DataStreamMarshaller> getTypeMarshallerMap(Config config)
  {
    return getTypeMarshallerMap(config.getInTypeMarshallerMap());
  }
}
