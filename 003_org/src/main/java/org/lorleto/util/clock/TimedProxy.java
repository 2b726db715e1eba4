package org.lorleto.util.clock;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.lorleto.log.Level;
import org.lorleto.log.Log;
import org.lorleto.util.Utils;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.reflect.ObjectProxy;

/**
 * Timed Proxy (proxies objects and displays call statistics).
 *
 */
public class TimedProxy implements InvocationHandler, Serializable, ObjectProxy {

    private static final long serialVersionUID = 1L;

    public static final String MODULE = TimedProxy.class.getName();
    public static final Log log = Log.getLog(MODULE);

    public static final int MAX_ENTRIES_TO_DISPLAY = 2;

    private final Object _objectToTime;
    /**
     * Receives the time of every call, whether it succeeds or fails.
     */
    private final Displayer _displayer;

    /**
     * Create a new proxy for the object being timed.
     *
     * @param objectToTime object being proxied
     * @param displayer    displays method calls
     */
    public TimedProxy(Object objectToTime, Displayer displayer) {
        _objectToTime = objectToTime;
        _displayer = displayer;
    }

    /**
     * @see ObjectProxy#getProxiedObject()
     */
    public Object getProxiedObject() {
        return _objectToTime;
    }

    /**
     * Execute a method and time how long it takes to complete .
     *
     * @param proxy   <code>TimedProxy</code> method call was coming from.
     * @param method  method call
     * @param objects method arguments
     * @return the result of executing the method
     * @throws Throwable any exception thrown during the invocation
     */
    public Object invoke(Object proxy, Method method, Object[] objects) throws Throwable {
        // Created before the target runs; its getTotalTime() is the time reported for the call.
        Chronos chronos = new Chronos();
        Object res = null;

        try {
            // Exceptions thrown by the target arrive wrapped in InvocationTargetException. Other
            // reflection failures pass through without reaching the displayer.
            res = method.invoke(_objectToTime, objects);
            try {
                // A failing displayer is logged and ignored, so the caller still gets the result.
                _displayer.displayCall(method, objects, res, chronos.getTotalTime());
            } catch (Throwable e) {
                log.warn("error while logging (ignored)", e);
            }
            return res;
        } catch (InvocationTargetException e) {
            // The target's own exception is rethrown, so callers see what the unproxied object
            // would throw.
            Throwable th = e.getTargetException();
            try {
                _displayer.displayError(method, objects, th, chronos.getTotalTime());
            } catch (Throwable e1) {
                // Logged and ignored, so the target's exception is still the one thrown.
                log.warn("error while logging (ignored)", e1);
            }
            throw th;
        }
    }

    /**
     * Proxies an object tracking method time calls to an info log
     *
     * @param o Object to proxy
     * @return proxied object.
     */
    public static Object createTimedProxy(Object o) {
        return createTimedProxy(o, Level.INFO);
    }

    /**
     * Proxies an object tracking method time calls to <code>level</code>
     *
     * @param o Object to proxy
     * @return proxied object.
     */
    public static Object createTimedProxy(Object o, Level level) {
        // The log is named after the proxied object's class.
        return createTimedProxy(o,
            new SimpleDisplayer(Log.getLog(o.getClass().getName()),
                level,
                new SimpleDisplayer.BaseAppender()));
    }

    /**
     * Proxies an object tracking method statistics
     *
     * @param o         the object to proxy
     * @param displayer the method time displayer
     * @return the proxed object
     */
    public static Object createTimedProxy(Object o, Displayer displayer) {
        return createTimedProxy(o, displayer, null);
    }

    /**
     * Proxies an object tracking method statistics
     *
     * @param o          the object to proxy
     * @param displayer  the method time displayer
     * @param interfaces interfaces this object implements
     * @return the proxed object
     */
    public static Object createTimedProxy(Object o, Displayer displayer, Class[] interfaces) {
        if (interfaces == null) {
            // With no interfaces given, the proxy uses those Utils.extractAllInterfaces returns
            // for o. It can be cast to those interfaces but not to o's class.
            interfaces = Utils.extractAllInterfaces(o);
        }
        // The interfaces must be visible from o's class loader, or Proxy rejects them.
        return Proxy.newProxyInstance(o.getClass().getClassLoader(),
            interfaces,
            new TimedProxy(o, displayer));
    }

    /**
     * Configuration class used to construct the <code>TimedProxy</code>.
     *
     */
    public static class Config {

        private Object _objectToProxy;
        private Class[] _interfaces;
        private Displayer _displayer;

        public Displayer getDisplayer() {
            return ConfigHelper.getRequired(_displayer);
        }

        public void setDisplayer(Displayer displayer) {
            _displayer = displayer;
        }

        public Class[] getInterfaces() {
            return _interfaces;
        }

        public void setInterfaces(Class[] interfaces) {
            _interfaces = interfaces;
        }

        public Object getObjectToProxy() {
            return ConfigHelper.getRequired(_objectToProxy);
        }

        public void setObjectToProxy(Object objectToProxy) {
            _objectToProxy = objectToProxy;
        }
    }

    public static Object createTimedProxy(Config config) {
        // Interfaces may be left unset; they are then extracted from the object.
        return createTimedProxy(config.getObjectToProxy(), config.getDisplayer(), config.getInterfaces());
    }
}
