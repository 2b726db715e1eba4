/*
 * Builds JDK dynamic proxies that forward every interface call to a MethodInvoker as the reflected
 * Method and its arguments. The invoker reports target failures wrapped in
 * InvocationTargetException, and the handler unwraps them so proxy callers receive the target's
 * own exception.
 */
package org.lorleto.util.rmi.lb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.lorleto.util.config.ConfigHelper;

public class MethodInvokerProxy implements InvocationHandler {

    public static final String MODULE = MethodInvokerProxy.class.getName();

    private final MethodInvoker _methodInvoker;

    protected MethodInvokerProxy(MethodInvoker methodInvoker) {
        _methodInvoker = methodInvoker;
    }

    public static Object create(Class iface, MethodInvoker methodInvoker) {
        return create(new Class[] { iface }, methodInvoker);
    }

    /**
     * The ifaces array must hold at least one interface, since its first entry supplies the class
     * loader.
     */
    public static Object create(Class[] ifaces, MethodInvoker methodInvoker) {
        // the proxy is defined in the class loader of the first interface
        return Proxy.newProxyInstance(ifaces[0].getClassLoader(), ifaces, new MethodInvokerProxy(
                methodInvoker));
    }

    public static Object create(Config config) {
        return create(config.getInterfaces(), config.getMethodInvoker());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Unwrapping matters: a checked InvocationTargetException that the interface does not
        // declare would otherwise reach callers as UndeclaredThrowableException.
        try {
            return _methodInvoker.invoke(method, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /**
     * Settings for create(Config); both the interfaces and the invoker are required.
     */
    public static class Config {

        private MethodInvoker _methodInvoker;

        private Class[] _interfaces;

        public Class[] getInterfaces() {
            return (Class[]) ConfigHelper.getRequiredObject(_interfaces);
        }

        public void setInterfaces(Class[] interfaces) {
            _interfaces = interfaces;
        }

        public MethodInvoker getMethodInvoker() {
            return (MethodInvoker) ConfigHelper.getRequiredObject(_methodInvoker);
        }

        public void setMethodInvoker(MethodInvoker methodInvoker) {
            _methodInvoker = methodInvoker;
        }
    }
}
