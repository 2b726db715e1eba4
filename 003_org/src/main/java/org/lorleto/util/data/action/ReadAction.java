/*
 * Declares an annotation holding one DataKind; it is kept at run time so reflection can read it.
 */
package org.lorleto.util.data.action;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ReadAction {
  DataKind value();
}
