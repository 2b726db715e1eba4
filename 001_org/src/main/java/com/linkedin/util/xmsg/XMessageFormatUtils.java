package com.linkedin.util.xmsg;

import java.util.Map;

import net.java.dev.msg.xmsg.XMessageFormat;

/**
 * Helpers that hand gender information to XMessageFormat.
 */
public final class XMessageFormatUtils
{
  private XMessageFormatUtils()
  {
  }

  /**
   * A Gender is returned as is; any other value is read by its text through Gender.Type.getValueOf, so
   * null gives UNKNOWN.
   */
  public static Gender toGender(Object value)
  {
    if (value instanceof Gender)
    {
      return (Gender) value;
    }
    return Gender.Type.getValueOf(value == null ? null : value.toString());
  }

  /**
   * Stores the gender in the formatter environment, where gender elements without a gendered argument
   * read it.
   */
  public static void putGender(Object gender, Map<String, Object> env)
  {
    env.put(XMessageFormat.ENV_GENDER, toGender(gender));
  }
}
