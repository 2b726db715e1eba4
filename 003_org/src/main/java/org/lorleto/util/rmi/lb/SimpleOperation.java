/*
 * Captures one reflected method and its arguments so an executor can replay the same call on any
 * MethodInvoker it picks, including a different target after a failure.
 */
package org.lorleto.util.rmi.lb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SimpleOperation implements Operation {

    private final Method _method;

    private final Object[] _args;

    public SimpleOperation(Method method, Object[] args) {
        _method = method;
        _args = args;
    }

    public Object execute(MethodInvoker methodInvoker) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        return methodInvoker.invoke(_method, _args);
    }
}
