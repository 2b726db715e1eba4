/*
 * Invokes reflected methods on a remote service obtained from a ServiceLocator, looking it up
 * lazily on first use and caching it. When a call fails because the server is reported invalid,
 * the cache is cleared so the next call performs a fresh lookup.
 */
package org.lorleto.util.rmi.lb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;

import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.rmi.RMIUtils;
import org.lorleto.util.rmi.ServiceLocator;

public class RemoteMethodInvoker implements MethodInvoker {

    private final ServiceLocator _serviceLocator;

    /**
     * Cached stub; null means the next call must locate the service. Guarded by this object's
     * lock.
     */
    private Remote _service = null;

    public RemoteMethodInvoker(ServiceLocator serviceLocator) {
        _serviceLocator = serviceLocator;
    }

    public RemoteMethodInvoker(Config config) {
        this(config.getServiceLocator());
    }

    public Object invoke(Method method, Object[] args) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        try {
            return method.invoke(getService(), args);
        } catch (ServiceLocator.CannotLocateServiceException e) {
            // a failed lookup is reported like a failed remote call
            throw new InvocationTargetException(e);
        } catch (InvocationTargetException e) {
            // The exception is rethrown either way, so callers such as LBRemoteObject still see
            // the failure and can switch targets.
            if (RMIUtils.isRemoteServerInvalid(e)) {
                synchronized (this) {
                    _service = null;
                }
            }
            throw e;
        }
    }

    private synchronized Remote getService() throws ServiceLocator.CannotLocateServiceException {
        if (_service == null) {
            _service = _serviceLocator.locateService();
        }
        return _service;
    }

    public static class Config {

        private ServiceLocator _serviceLocator;

        public ServiceLocator getServiceLocator() {
            return (ServiceLocator) ConfigHelper.getRequiredObject(_serviceLocator);
        }

        public void setServiceLocator(ServiceLocator serviceLocator) {
            _serviceLocator = serviceLocator;
        }

    }

}
