/*
 * An invoker that can also run whole Operation objects, letting the implementation choose which
 * underlying target performs them.
 */
package org.lorleto.util.rmi.lb;

import java.lang.reflect.InvocationTargetException;

public interface OperationExecutor extends MethodInvoker {

    public static final String MODULE = OperationExecutor.class.getName();

    public Object execute(Operation operation) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException;

}
