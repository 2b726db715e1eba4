/*
 * Turns a reflective method call into a SimpleOperation and hands it to the subclass's execute, so
 * subclasses only implement operation handling.
 */
package org.lorleto.util.rmi.lb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AbstractOperationExecutor implements OperationExecutor {

    public Object invoke(Method method, Object[] args) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        return execute(new SimpleOperation(method, args));
    }

}
