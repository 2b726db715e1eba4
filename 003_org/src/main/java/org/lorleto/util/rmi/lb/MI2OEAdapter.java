/*
 * Adapts a plain MethodInvoker to the OperationExecutor interface: each operation runs directly
 * against the wrapped invoker, with no retries, load counting or failover.
 */
package org.lorleto.util.rmi.lb;

import java.lang.reflect.InvocationTargetException;

public class MI2OEAdapter extends AbstractOperationExecutor {

    public static final String MODULE = MI2OEAdapter.class.getName();

    private final MethodInvoker _methodInvoker;

    public MI2OEAdapter(MethodInvoker methodInvoker) {
        _methodInvoker = methodInvoker;
    }

    public Object execute(Operation operation) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        return operation.execute(_methodInvoker);
    }
}
