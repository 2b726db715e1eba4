package org.lorleto.util.locks;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An annotation to designate methods as write services.
 * At demarcation for a rw-lock based proxy.
 *
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface WriteAccess {
}
