package com.linkedin.util.xmsg;

import java.util.Locale;

/**
 * A value that carries a grammatical gender. Gender elements of a message pick their branch by the
 * type's lowercase name ("male", "female", "unknown").
 */
public interface Gender
{
  Type getType();

  /**
   * The gender types. Each type is itself a Gender, so it can stand wherever a Gender is expected.
   */
  enum Type implements Gender
  {
    MALE, FEMALE, UNKNOWN;

    @Override
    public Type getType()
    {
      return this;
    }

    /**
     * Reads a type from its name or its first letter in any case: "male", "M", "Female", "f". Null and
     * any other text give UNKNOWN.
     */
    public static Type getValueOf(String value)
    {
      String v = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
      for (Type type : values())
      {
        if (type.name().equals(v) || (v.length() == 1 && type != UNKNOWN && type.name().charAt(0) == v.charAt(0)))
        {
          return type;
        }
      }
      return UNKNOWN;
    }
  }
}
