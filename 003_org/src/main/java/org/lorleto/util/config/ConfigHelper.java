package org.lorleto.util.config;

/**
 * Checks for the bean-style Config classes: a getter returns its field through getRequired, which
 * refuses a value that was never set.
 */
public class ConfigHelper
{
  /**
   * @return value when it is set
   * @throws MissingConfigParameterException when value is null
   */
  public static <T> T getRequired(T value)
  {
    if (value == null) throw new MissingConfigParameterException("missing required config parameter");
    return value;
  }

  /**
   * Same check as getRequired, for values held as plain objects.
   */
  public static <T> T getRequiredObject(T value)
  {
    return getRequired(value);
  }

  /**
   * Thrown when a required config value was not set.
   */
  public static class MissingConfigParameterException extends IllegalStateException
  {
    public MissingConfigParameterException(String msg)
    {
      super(msg);
    }
  }
}
