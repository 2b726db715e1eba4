package org.lorleto.util.enums;

/**
 * Turns enum constants into strings and back.
 * <ul>
 * <li>{@link #URL}: the constant's name in lower case (e.g. <code>LINE_BREAK</code> gives
 * <code>line_break</code>)</li>
 * <li>{@link #DB}: the {@link DBValue} of the constant's field, or its name when it has none</li>
 * </ul>
 */
public abstract class EnumCodec
{
  public static final EnumCodec URL = new EnumCodec()
  {
    protected String doEncode(Enum<?> e)
    {
      return e.name().toLowerCase(java.util.Locale.ENGLISH);
    }
  };

  public static final EnumCodec DB = new EnumCodec()
  {
    protected String doEncode(Enum<?> e)
    {
      try {
        DBValue dbValue = e.getDeclaringClass().getField(e.name()).getAnnotation(DBValue.class);
        return dbValue == null ? e.name() : dbValue.value();
      }
      catch (NoSuchFieldException ex) {
        throw new IllegalStateException(ex);
      }
    }
  };

  protected abstract String doEncode(Enum<?> e);

  /**
   * @return the encoded constant; null for null
   */
  public String encode(Enum e)
  {
    return e == null ? null : doEncode(e);
  }

  /**
   * @return the constant of enumClass encoded as s; null when s is null or encodes none
   */
  public <T extends Enum<T>> T decode(Class<T> enumClass, String s)
  {
    if (s == null) {
      return null;
    }
    for (T constant : enumClass.getEnumConstants()) {
      if (s.equals(doEncode(constant))) {
        return constant;
      }
    }
    return null;
  }
}
