/*
 * Contract for running a reflected method with arguments on some target, reporting target failures
 * reflectively.
 */
package org.lorleto.util.rmi.lb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public interface MethodInvoker {

    public Object invoke(Method method, Object[] args) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException;
}
