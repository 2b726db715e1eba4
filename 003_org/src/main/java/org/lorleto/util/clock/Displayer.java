/*
 * Receives a finished method call, with its arguments, its result or thrown error, and the elapsed
 * time, for reporting.
 */
package org.lorleto.util.clock;

import java.io.Serializable;
import java.lang.reflect.Method;

public interface Displayer extends Serializable
{
   void displayCall(Method method, Object[] objects, Object result, long time);
   void displayError(Method method, Object[] objects, Throwable error, long time);
}
