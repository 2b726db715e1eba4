/*
 * A unit of work that runs itself against whichever MethodInvoker an executor hands it.
 */
package org.lorleto.util.rmi.lb;

import java.lang.reflect.InvocationTargetException;

public interface Operation {

    public static final String MODULE = Operation.class.getName();

    Object execute(MethodInvoker methodInvoker) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException;
}
