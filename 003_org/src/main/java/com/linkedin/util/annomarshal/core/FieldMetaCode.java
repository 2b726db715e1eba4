package com.linkedin.util.annomarshal.core;

/**
 * Codes for meta data associated with the type of object being serialized. 
 * They are usually written out to the stream right before the value of the object.
 * 
 */
enum FieldMetaCode
{
  Null((byte) 1),
  NotNull((byte) 2),
  NotNullWithClassName((byte) 3),
  NotNullWithClassSeq((byte) 4),
  LongString((byte) 5);
  
  private final byte _byteval;
  
  private FieldMetaCode(byte byteval)
  {
    _byteval = byteval;
  }
  
  /**
   * The byte value of this meta code.
   * 
   * @return the byte value
   */
  public byte byteval()
  {
    return _byteval;
  }
  
  
  /**
   * Lookup a FieldMetaCode from a byte value.
   * 
   * @param byteval byte whose value should be mapped to FieldMetaCode
   * @return the FieldMetaCode with a byte value of byteval.
   */
  public static FieldMetaCode getMetacode(byte byteval)
  {
    for (FieldMetaCode metacode : values())
    {
      if (metacode._byteval == byteval)
      {
        return metacode;
      }
    }
    throw new IllegalArgumentException("No metacode for byteval: " + byteval);
  }
}
