/*
 * Guards a single remote target: calls go through only while it is considered up, and a call that
 * finds the server invalid marks it down for the retry interval. Both an invalid-server failure
 * and a call made while the target is down surface as UnavailableRemoteObjectException wrapped in
 * InvocationTargetException; other failures pass through unchanged.
 */
package org.lorleto.util.rmi.lb;

import java.lang.reflect.InvocationTargetException;

import org.lorleto.util.rmi.RMIUtils;
import org.lorleto.util.rmi.RegistryServiceLocator;
import org.lorleto.util.rmi.UnavailableRemoteObjectException;

public class RemoteObjectOperationExecutor extends AbstractOperationExecutor {

    public static final String MODULE = RemoteObjectOperationExecutor.class.getName();

    private final long _timeBetweenRetries;

    private final RemoteObject _remoteObject;

    public RemoteObjectOperationExecutor(MethodInvoker methodInvoker) {
        // A retry interval of -1 means disableFor never marks the object down, so every call is
        // attempted.
        this(methodInvoker, -1L);
    }

    public RemoteObjectOperationExecutor(MethodInvoker methodInvoker, long timeBetweenRetries) {
        _remoteObject = new RemoteObject(methodInvoker);
        _timeBetweenRetries = timeBetweenRetries;
    }

    public Object execute(Operation operation) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        if (_remoteObject.shouldBeUp()) {
            try {
                return _remoteObject.execute(operation);
            } catch (InvocationTargetException e) {
                // After disabling, control falls through to the unavailable exception below
                // instead of rethrowing the original.
                if (RMIUtils.isRemoteServerInvalid(e)) {
                    disableRemoteObject();
                } else {
                    throw e;
                }
            }
        }
        throw new InvocationTargetException(new UnavailableRemoteObjectException("remote object is down"));
    }

    private void disableRemoteObject() {
        synchronized (this) {
            _remoteObject.disableFor(_timeBetweenRetries);
        }
    }

    /**
     * Wires a registry lookup for the URL into a proxy that implements the given interfaces.
     */
    public static Object createProxy(Class[] interfaces, String url, long timeBetweenRetries) {
        RegistryServiceLocator serviceLocator = new RegistryServiceLocator(url);
        return MethodInvokerProxy.create(interfaces, new RemoteObjectOperationExecutor(new RemoteMethodInvoker(
                serviceLocator), timeBetweenRetries));
    }

    public static Object createProxy(Class anInterface, String url, long timeBetweenRetries) {
        return createProxy(new Class[] { anInterface }, url, timeBetweenRetries);
    }
}
