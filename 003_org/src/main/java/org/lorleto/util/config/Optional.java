/*
 * Marker annotation with no elements, retained at runtime so reflection can detect it.
 */
package org.lorleto.util.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Optional
{
}
