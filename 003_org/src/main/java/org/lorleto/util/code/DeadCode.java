/*
 * Marker annotation, retained in class files only, requiring since and author values.
 */
package org.lorleto.util.code;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface DeadCode {
	public int since();
	public String comments() default "";
	public String author();
}
