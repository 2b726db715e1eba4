package com.linkedin.util.text;

/**
 * String helpers; com.linkedin.util.lang.StringUtils adds more.
 */
public class StringUtils
{
  protected StringUtils()
  {
  }

  /**
   * @return true when s is not null and holds a character other than whitespace
   */
  public static boolean isNotBlank(String s)
  {
    return s != null && !s.isBlank();
  }
}
