package com.linkedin.util.annomarshal.core;

/**
 * Descriptor of an instance of a marshalled type.  The goal 
 * of this class is to reduce the number of marshalled characters
 * by only having to marsh the class name of a given type once.
 * 
 */
public class MarshalTypeDescriptor
{
  private final short _seq;
  private final Class _clazz;
  
  /**
   * Constructor.
   * 
   * @param seq position in sequence of marshalled types.
   * @param clazz java Class associated with this descriptor.
   */
  public MarshalTypeDescriptor(short seq, Class clazz)
  {
    _seq = seq;
    _clazz = clazz;
  }
  
  public short getSeq()
  {
    return _seq;
  }
  
  public Class getClazz()
  {
    return _clazz;
  }
}
