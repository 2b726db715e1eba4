package com.linkedin.util.annomarshal.core;

import com.linkedin.util.annomarshal.annotation.MarshalField;
import com.linkedin.util.annomarshal.annotation.MarshalType;
import com.linkedin.util.annomarshal.type.TypeMarshallerMapFactory;
import com.linkedin.util.reflect.FieldTypeMapper;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lorleto.util.Utils;
import org.lorleto.util.io.IOUtils;
import org.lorleto.util.reflect.ReflectUtils;

/**
 * Marshaller implementation that takes advantage of {@link MarshalType} and {@link MarshalField} annotations.
 * 
 */
public class AnnoMarshaller implements ObjectDataStreamMarshaller
{
  private final Map<Class, DataStreamMarshaller> _knownTypeMarshallerMap;
  private final PrimitiveFieldMarshaller _primitiveFieldMarshaller;
  private final Map<Class, AnnoMarshalTypeMetadata> _classToAnnoMarshalTypeMetadataMap;
  private final MarshalTypeDescriptorMgr _typeDescriptorMgr;
  
  /**
   * Constructor.
   */
  public AnnoMarshaller()
  {
    this(TypeMarshallerMapFactory.DEFAULT_TYPE_MARSHALLER_MAP);
  }
  
  /**
   * Constructor.
   * 
   * @param knownTypeMarshallerMap mapping of classes with a registered {@link DataStreamMarshaller}.
   */
  public AnnoMarshaller(Map<Class, DataStreamMarshaller> knownTypeMarshallerMap)
  {
    _knownTypeMarshallerMap = Collections.unmodifiableMap(knownTypeMarshallerMap);
    _primitiveFieldMarshaller = new PrimitiveFieldMarshaller();
    _classToAnnoMarshalTypeMetadataMap = Collections.synchronizedMap(new HashMap<Class, AnnoMarshalTypeMetadata>());
    _typeDescriptorMgr = new MarshalTypeDescriptorMgr();
  }
  
  /*
   * (non-Javadoc)
   * @see com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller#marshal(Object, DataOutput)
   */
  @Override
  public void marshal(Object obj, DataOutput output)
    throws MarshalException
  {
    Class declaredClazz = null;
    if (obj != null)
    {
      declaredClazz = obj.getClass();
    }
    
    marshal(obj, declaredClazz, output);
  }

  /*
   * (non-Javadoc)
   * @see com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller#marshalWithTypeMarker(Object, DataOutput)
   */
  @Override
  public void marshalWithTypeMarker(Object object, DataOutput output)
    throws MarshalException
  {
    marshal(object, null, output);
  }

  /**
   * Core marshal logic.
   * 
   * @param obj object to marshal.
   * @param declaredClazz declared type of object, may be null if trying to marshal with full type information.
   * @param output where the marshalled data is written.
   * @throws MarshalException if unable to marshal given object.
   */
  private void marshal(Object obj, Class declaredClazz, DataOutput output)
    throws MarshalException
  {
    Class clazz = null;
    boolean isLongString = false;
    
    try
    {
      if (obj == null)
      {
        output.writeByte(FieldMetaCode.Null.byteval());
        return;
      }
  
      clazz = obj.getClass();
      if (clazz == declaredClazz)
      {
        if (clazz == String.class && IOUtils.getUTFEncodingExceedsMaxLength((String) obj))
        {
          isLongString = true;
          output.writeByte(FieldMetaCode.LongString.byteval());
        }
        else
        {
          output.writeByte(FieldMetaCode.NotNull.byteval());
        }
      }
      else
      {
        MarshalTypeDescriptor desc = null;
        synchronized (_typeDescriptorMgr)
        {
          desc = _typeDescriptorMgr.get(clazz);
          if (desc == null)
          {
            _typeDescriptorMgr.add(clazz);
          }
        }
        
        if (desc == null)
        {
          output.writeByte(FieldMetaCode.NotNullWithClassName.byteval());
          marshalKnownType(clazz.getName(), String.class, output);
        }
        else
        {
          output.writeByte(FieldMetaCode.NotNullWithClassSeq.byteval());
          output.writeShort(desc.getSeq());
        }
      }
    }
    catch (IOException ioe)
    {
      throw new MarshalException(ioe);
    }
    
    if (isLongString)
    {
      marshalLongString(obj, output);
    }
    else if (isKnownType(clazz))
    {
      marshalKnownType(obj, clazz, output);
    }
    else if (clazz.isAnnotationPresent(MarshalType.class))
    {
      marshalAnnotated(obj, clazz, output);
    }
    else if (clazz.isArray())
    {
      marshalArray(obj, output);
    }
    else if (clazz.isEnum())
    {
      marshalEnum(obj, output);
    }
    else 
    {
      throw new MarshalException("Don't know how to marshal type: " + clazz.getName());
    }
  }

  /**
   * Marshal {@link MarshalType} annotated objects.
   * 
   * @param obj object to marshal.
   * @param clazz declared type of object.
   * @param output where marshalled data is written.
   * @throws MarshalException if unable to marshal object.
   */  
  private void marshalAnnotated(Object obj, Class clazz, DataOutput output) throws MarshalException
  {
    short version = getMarshalTypeVersion(obj);
    boolean versioned = (version >= 0);
    if (versioned)
    {
      try
      {
        output.writeShort(version);
      }
      catch (IOException e)
      {
        throw new MarshalException(e);
      }
    }
    
    AnnoMarshalTypeMetadata annoMarshalTypeMetadata = getAnnoMarshalTypeMetadata(clazz);
    
    for (AnnoMarshalFieldMetadata annoMarshalFieldMetadata : annoMarshalTypeMetadata.getAnnoMarshalFieldMetadataList())
    {
      boolean checkVersion = versioned && (annoMarshalFieldMetadata.getMarshalFieldAnnotation() != null);
      if (checkVersion)
      {
        if (version < annoMarshalFieldMetadata.getMarshalFieldAnnotation().since() || version > annoMarshalFieldMetadata.getMarshalFieldAnnotation().until())
        {
          continue;
        }
      }
      
      Field field = annoMarshalFieldMetadata.getField();
      Class fieldType = annoMarshalFieldMetadata.getType();
      
      try
      {
        if (fieldType.isPrimitive())
        {
          _primitiveFieldMarshaller.marshalField(obj, field, output);
        }
        else
        {
          marshal(field.get(obj), fieldType, output);
        }
      }
      catch (IllegalAccessException e)
      {
        throw new MarshalException(e);
      }
    }
  }
  
  /**
   * Initial check to see if there is a {@link DataStreamMarshaller} registered for a given type.
   * 
   * @param clazz type to check
   * @return true if type is a registered type
   */
  private boolean isKnownType(Class clazz)
  {
    return _knownTypeMarshallerMap.containsKey(clazz);
  }
  
  /**
   * Marshal array of objects.
   * 
   * @param obj of type Object, but internally of type array.
   * @param output where marshalled data is written.
   * @throws MarshalException if unable to marshal array.
   */
  private void marshalArray(Object obj, DataOutput output)
    throws MarshalException
  {
    Class clazz = obj.getClass();
      
    int length = Array.getLength(obj);      
    try
    {
      output.writeInt(length);
    }
    catch (IOException e)
    {
      throw new MarshalException(e);
    }
    
    Class arrayType = clazz.getComponentType();
    
    if (arrayType.isPrimitive())
    {
      for (int i = 0; i < length; ++i)
      {
        _primitiveFieldMarshaller.marshalArrayElem(obj, i, output);
      }
    }
    else
    {
      for (int i = 0; i < length; ++i)
      {
        marshal(Array.get(obj, i), arrayType, output);
      }
    }
  }

  /**
   * Marshal a registered data type.
   * 
   * @param obj object to marshal.
   * @param clazz the registered type.
   * @param output where marshalled data is written.
   * @throws MarshalException if unable to marshal.
   */
  private void marshalKnownType(Object obj, Class clazz, DataOutput output) throws MarshalException
  {
    DataStreamMarshaller marshaller = _knownTypeMarshallerMap.get(clazz);
    if (marshaller == null)
    {
      throw new MarshalException("No DataStreamMarshaller registered for type: " + clazz.getName());
    }
    
    marshaller.marshal(this, obj, output);
    
  }

  /**
   * Marshal an enum type.
     
   * @param obj to marshal, cast to {@link Enum}.
   * @param output where marshalled data is written.
   * @throws MarshalException if unable to marshal enum.
   */
  private void marshalEnum(Object obj, DataOutput output) throws MarshalException
  {
    Enum e = (Enum) obj;
    String enumName = e.name();
    marshalKnownType(enumName, String.class, output);
  }

  /**
   * Marshal a string than exceeds the UTF string encoding limit using the {@link Utils#serialize(Serializable)} method.
   * 
   * @param obj string to marshal, cast to {@link Serializable}.
   * @param output where marshalled data is writtent.
   * @throws MarshalException
   */
  private void marshalLongString(Object obj, DataOutput output)
    throws MarshalException
  {
    byte[] serializedString;
    try
    {
      serializedString = Utils.serialize((Serializable) obj);
    }
    catch (IOException e)
    {
      throw new MarshalException("Cannot serialize object", e);
    }
    marshalKnownType(serializedString, byte[].class, output);
  }

  
  /*
   * (non-Javadoc)
   * @see com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller#unmarshalWithTypeMarker(java.io.DataInput)
   */
  @Override
  public Object unmarshalWithTypeMarker(DataInput input) throws MarshalException
  {
    return unmarshal(input, null);
  }

  /*
   * (non-Javadoc)
   * @see com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller#unmarshal(java.io.DataInput, java.lang.Class)
   */
  @Override
  public Object unmarshal(DataInput input, Class declaredClazz) throws MarshalException
  {
    Class clazz = declaredClazz;
    boolean isLongString = false;
    
    try
    {
      byte metacodeByteval = input.readByte();
      FieldMetaCode metacode = FieldMetaCode.getMetacode(metacodeByteval);
      
      switch (metacode)
      {
        case Null:
         return null;
        
        case NotNull:
          if (declaredClazz == null)  // leave clazz unchanged
          {
            String msg =  
              "The declaredClazz argument is null, but there is no type marker in the stream.  " +
              "You must either provide a value for declaredClazz, OR use the marshalWithTypeMarker method when marshalling this object.";
            throw new IllegalArgumentException(msg);
          }
          break;
          
        case NotNullWithClassName:
          String className = (String) unmarshalKnownType(input, String.class);
          clazz = ReflectUtils.forName(className);
          synchronized (_typeDescriptorMgr)
          {
            _typeDescriptorMgr.add(clazz);
          }
          break;
          
        case NotNullWithClassSeq:
          short seq = input.readShort();
          MarshalTypeDescriptor desc = null;
          synchronized (_typeDescriptorMgr)
          {
            desc = _typeDescriptorMgr.get(seq);
          }
          if (desc == null)
          {
            throw new MarshalException("Do not have descriptor for sequence # " + seq);
          }
          clazz = desc.getClazz();
          break;
          
        case LongString:
          isLongString = true;
          break;
          
        default:
          throw new IllegalArgumentException("Unknown FieldMetaCode: " + metacode + "; byteval: " + metacodeByteval);
      }
    }
    catch (IOException ioe)
    {
      throw new MarshalException(ioe);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new MarshalException(cnfe);
    }
    
    if (isLongString)
    {
      return unmarshalLongString(input);
    }
    if (isKnownType(clazz))
    {
      return unmarshalKnownType(input, clazz);
    }
    else if (clazz.isAnnotationPresent(MarshalType.class))
    {
      return unmarshalAnnotated(input, clazz);
    }
    else if (clazz.isArray())
    {
      return unmarshalArray(input, clazz);
    }
    else if (clazz.isEnum())
    {
      return unmarshalEnum(input, clazz);
    }
    else 
    {
      throw new MarshalException("Don't know how to unmarshal type: " + clazz.getName());
    }
  }

  /**
   * Unmarshal an {@link MarshalType} annotated object.
   * 
   * @param input source of marshalled data.
   * @param clazz object type.
   * @return un-marshalled object.
   * @throws MarshalException if unmarshalling fails.
   */
  private Object unmarshalAnnotated(DataInput input, Class clazz) throws MarshalException
  {
    AnnoMarshalTypeMetadata annoMarshalTypeMetadata = getAnnoMarshalTypeMetadata(clazz);
    
    Constructor constructor = annoMarshalTypeMetadata.getNoArgConstructor();
    Object obj;
    try
    {
      obj = constructor.newInstance((Object[]) null);
    }
    catch (InstantiationException e)
    {
      throw new MarshalException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new MarshalException(e);
    }
    catch (InvocationTargetException e)
    {
      throw new MarshalException(e.getTargetException());
    }
    
    short currentVersion = getMarshalTypeVersion(obj);
    boolean versioned = (currentVersion >= 0);
    short savedVersion = 0;
    if (versioned)
    {
      try
      {
        savedVersion = input.readShort();
      }
      catch (IOException e)
      {
        throw new MarshalException(e);
      }
    
      if (versioned)
      {
        if (savedVersion > currentVersion)
        {
          throw new MarshalException("Cannot unmarshal saved object version (" + savedVersion + ") greater than current version (" + currentVersion + "): " + obj.getClass().getName());
        }
      
        setMarshalTypeVersion(obj, savedVersion);
      }
    }

    // finally unmarshal the fields
    
    for (AnnoMarshalFieldMetadata annoMarshalFieldMetadata : annoMarshalTypeMetadata.getAnnoMarshalFieldMetadataList())
    {
      boolean checkVersion = versioned && (annoMarshalFieldMetadata.getMarshalFieldAnnotation() != null);
      if (checkVersion)
      {
        if (savedVersion < annoMarshalFieldMetadata.getMarshalFieldAnnotation().since() || savedVersion > annoMarshalFieldMetadata.getMarshalFieldAnnotation().until())
        {
          continue;
        }
      }
      
      Field field = annoMarshalFieldMetadata.getField();
      Class fieldType = annoMarshalFieldMetadata.getType();
      
      try
      {
        if (fieldType.isPrimitive())
        {
          _primitiveFieldMarshaller.unmarshalField(input, obj, field);
        }
        else
        {
          field.set(obj, unmarshal(input, fieldType));
        }
      }
      catch(Throwable t)
      {
        throw new MarshalException("Error unmarshalling field: " + field, t);
      }
    }
    
    return obj;
  }

  /**
   * Unmarshal array object.
   * 
   * @param input source of marshalled data.
   * @param clazz type of object.
   * @return unmarshalled array object.
   * @throws MarshalException if unmarshalling fails.
   */
  private Object unmarshalArray(DataInput input, Class clazz) throws MarshalException
  {
    int length;
    
    try
    {
      length = input.readInt();
    }
    catch (IOException e)
    {
      throw new MarshalException(e);
    }
    
    Class arrayType = clazz.getComponentType();
    Object array = Array.newInstance(arrayType, length);    
    if (arrayType.isPrimitive())
    {
      for (int i = 0; i < length; ++i)
      {
        _primitiveFieldMarshaller.unmarshalArrayElem(input, array, i);
      }
    }
    else
    {
      for (int i = 0; i < length; ++i)
      {
        Object obj = unmarshal(input, arrayType);
        Array.set(array, i, obj);
      }
    }
    return array;
  }

  /**
   * Finds the {@link DataStreamMarshaller} associated with clazz and uses it to unmarshall the object
   * 
   * @param input source of marshalled data.
   * @param clazz type of object.
   * @return unmarshalled object.
   * @throws MarshalException if no {@link DataStreamMarshaller} registered for clazz
   */
  private Object unmarshalKnownType(DataInput input, Class clazz) throws MarshalException
  {
    DataStreamMarshaller marshaller = _knownTypeMarshallerMap.get(clazz);
    if (marshaller == null)
    {
      throw new MarshalException("No DataStreamMarshaller registered for type: " + clazz.getName());
    }
    return marshaller.unmarshal(this, input);
  }

  /**
   * Unmarshals an enum object.
   * 
   * @param input source of marshalled data.
   * @param clazz type of object.
   * @return unmarshalled enum.
   * @throws MarshalException if unmarshalling fails.
   */
  @SuppressWarnings("unchecked")
  private Object unmarshalEnum(DataInput input, Class clazz) throws MarshalException
  {
    String enumName = (String) unmarshalKnownType(input, String.class);
    return Enum.valueOf(clazz, enumName);
  }

  /**
   * Unmarshall a long string.
   * 
   * @param input source of marshalled data.
   * @return unmarshalled string.
   * @throws MarshalException if unmarshalling fails.
   */
  private Object unmarshalLongString(DataInput input)
    throws MarshalException
  {
    byte[] serializedString = (byte[]) unmarshalKnownType(input, byte[].class);
    try
    {
      return deserializeString(serializedString);
    }
    catch (IOException e)
    {
      throw new MarshalException("Cannot deserialize", e);
    }
    catch (ClassNotFoundException e)
    {
      throw new MarshalException("Cannot deserialize", e);
    }
  }

  /**
   * Reads a serialized string, resolving no class other than {@link String}.
   *
   * @param bytes serialized form of the string.
   * @return the string.
   * @throws IOException if the bytes do not hold a serialized string.
   * @throws ClassNotFoundException if a class cannot be resolved.
   */
  private static Object deserializeString(byte[] bytes) throws IOException, ClassNotFoundException
  {
    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))
    {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
      {
        if (!String.class.getName().equals(desc.getName()))
        {
          throw new InvalidClassException(desc.getName(), "Unexpected class in serialized string");
        }
        return super.resolveClass(desc);
      }

      @Override
      protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
      {
        throw new InvalidClassException("Unexpected proxy class in serialized string");
      }
    };
    try
    {
      Object obj = ois.readObject();
      if (!(obj instanceof String))
      {
        throw new InvalidClassException("Serialized value is not a string");
      }
      return obj;
    }
    finally
    {
      ois.close();
    }
  }

  /**
   * Get {@link MarshalType} version of given object.  Only works for objects that are {@link MarshalType} annotated.
   * 
   * @param obj object to get version of.
   * @return object version.
   * @throws MarshalException if unable to get version.
   */
  private short getMarshalTypeVersion(Object obj) throws MarshalException
  {
    Class clazz = obj.getClass();
    
    AnnoMarshalTypeMetadata annoMarshalTypeMetadata = getAnnoMarshalTypeMetadata(clazz);
    
    if (!annoMarshalTypeMetadata.getMarshalTypeAnnotation().versioned())
    {
      return -1;
    }
    
    try
    {
      return annoMarshalTypeMetadata.getAnnoMarshalVersionField().getShort(obj);
    }
    catch (IllegalAccessException e)
    {
      throw new MarshalException(e);
    }
  }
  
  /**
   * Set version of given object.
   * 
   * @param obj the {@link MarshalType} annotated object to set version of.
   * @param version version to set on object.
   * @throws MarshalException if unable to set version on given object.
   */
  private void setMarshalTypeVersion(Object obj, short version) throws MarshalException
  {
    Class clazz = obj.getClass();  
    AnnoMarshalTypeMetadata annoMarshalTypeMetadata = getAnnoMarshalTypeMetadata(clazz);
    
    if (annoMarshalTypeMetadata.getMarshalTypeAnnotation().versioned())
    {
      try
      {
        annoMarshalTypeMetadata.getAnnoMarshalVersionField().setShort(obj, version);
      }
      catch (IllegalAccessException e)
      {
        throw new MarshalException(e);
      }
    }
  }
    
  /**
   * Get the {@link AnnoMarshalTypeMetadata} associated with the given class.
   * 
   * @param clazz class to retreive metadata on.
   * @return associated metadata.
   * @throws MarshalException if no metadata or if problem getting metadata.
   */
  private AnnoMarshalTypeMetadata getAnnoMarshalTypeMetadata(Class clazz) throws MarshalException
  {
    AnnoMarshalTypeMetadata annoMarshalTypeMetadata = null;
    
    annoMarshalTypeMetadata = _classToAnnoMarshalTypeMetadataMap.get(clazz);
    if (annoMarshalTypeMetadata != null)
    {
      return annoMarshalTypeMetadata;
    }
  
    if (!clazz.isAnnotationPresent(MarshalType.class))
    {
      throw new MarshalException("Class is not annotated with MarshalType: " + clazz.getName());
    }

    Constructor constructor = null;
    try
    {
      constructor = clazz.getDeclaredConstructor((Class[]) null);
    }
    catch (NoSuchMethodException e)
    {
      throw new MarshalException(e);
    }
    
    MarshalType marshalTypeAnnotation = (MarshalType) clazz.getAnnotation(MarshalType.class);
    boolean versioned = marshalTypeAnnotation.versioned();
    String annoMarshalVersionFieldName = marshalTypeAnnotation.versionField();
    
    Field annoMarshalVersionField = null;
    
    List<AnnoMarshalFieldMetadata> annoMarshalFieldMetadataList = new ArrayList<AnnoMarshalFieldMetadata>();
    List<AccessibleObject> accessibleObjList = new ArrayList<AccessibleObject>();
    
    LinkedHashMap<Field, Class> fieldTypeMap = FieldTypeMapper.getFieldTypes(clazz);    
    for (Map.Entry<Field, Class> entry : fieldTypeMap.entrySet())
    {
      Field field = entry.getKey();
      Class type = entry.getValue();
      
      MarshalField marshalFieldAnnot = field.getAnnotation(MarshalField.class);
      
      boolean marshalThisField = marshalTypeAnnotation.marshalFields();
      if (marshalFieldAnnot != null)
      {
        marshalThisField = marshalFieldAnnot.marshal();
      }
      if (!marshalThisField)
      {
        continue;
      }
      
      boolean explicitMarshal = (marshalFieldAnnot != null);
      
      if (Modifier.isStatic(field.getModifiers()))
      {
        if (explicitMarshal)
        {
          throw new MarshalException("Cannot marshal static field: " + field.getName() + " in class: " + clazz.getName());
        }
        else
        {
          continue;
        }
      }
      
      if (Modifier.isTransient(field.getModifiers()))
      {
        if (explicitMarshal)
        {
          throw new MarshalException("Cannot marshal transient field: " + field.getName() + " in class: " + clazz.getName());
        }
        else
        {
          continue;
        }
      }
      
      AnnoMarshalFieldMetadata annoMarshalFieldMetadata = new AnnoMarshalFieldMetadata(field, marshalFieldAnnot, type);
      annoMarshalFieldMetadataList.add(annoMarshalFieldMetadata);
      
      accessibleObjList.add(field);
      
      if (versioned && field.getName().equals(annoMarshalVersionFieldName))
      {
        annoMarshalVersionField = field;
      }    
    }
    
    if (versioned && annoMarshalVersionField == null)
    {
      throw new MarshalException("No version field (" + annoMarshalVersionFieldName + ") found in class: " + clazz);
    }
    
    if (annoMarshalVersionField != null)
    {
      accessibleObjList.add(annoMarshalVersionField);
    }
    
    accessibleObjList.add(constructor);
    
    AccessibleObject[] accessibleObjArr = accessibleObjList.toArray(new AccessibleObject[accessibleObjList.size()]);
    AccessibleObject.setAccessible(accessibleObjArr, true);
    
    annoMarshalTypeMetadata = new AnnoMarshalTypeMetadata(marshalTypeAnnotation, annoMarshalVersionField, constructor, annoMarshalFieldMetadataList);
    _classToAnnoMarshalTypeMetadataMap.put(clazz, annoMarshalTypeMetadata);
    
    return annoMarshalTypeMetadata;
  }
  
}
