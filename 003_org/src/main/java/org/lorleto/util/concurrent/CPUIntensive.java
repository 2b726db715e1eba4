package org.lorleto.util.concurrent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks these methods as being CPU intensive. Use this annotation in conjunction with
 * {@link ConcurrentAccessLimitProxy}
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CPUIntensive {
}
