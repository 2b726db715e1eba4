package com.linkedin.util.annomarshal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Overrides the defaults set by {@code MarshalType} for the field it is set on.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface MarshalField
{
  /**
   * Version value and all greater version numbers that this field is compatible with.
   */
  short since() default 0;

  /**
   * Version value and all lower version numbers that this field is
   * compatible with.
   */
  short until() default Short.MAX_VALUE;

  // Per-field marshalling switch. Left at the defaults, since 0 and until Short.MAX_VALUE cover
  // every non-negative version.
  boolean marshal() default true;
}
