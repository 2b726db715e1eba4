/*
 * Spreads calls across a fixed set of RemoteObject wrappers in rotating order, failing over to the
 * next one when a server is reported invalid. Each execute takes a snapshot of the currently-up
 * objects from computeAvailable, starting one position further on per call, and tries each entry
 * at most once. A failing object is disabled for the retry interval, so later snapshots leave it
 * out until the interval ends.
 */
package org.lorleto.util.rmi.lb;

import java.lang.reflect.InvocationTargetException;

import org.lorleto.log.Log;
import org.lorleto.util.Codec;
import org.lorleto.util.Utils;
import org.lorleto.util.codec.StringArrayCodec;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.rmi.RMIUtils;
import org.lorleto.util.rmi.RegistryServiceLocator;

/**
 * Spreads operations over several remote objects in round-robin order, moving on to the next one when a
 * remote server turns out to be invalid.
 */
public class LBRemoteObject extends AbstractOperationExecutor {

    public static final String MODULE = LBRemoteObject.class.getName();

    public static final Log log = Log.getLog(MODULE);

    private static class AvailableObjects {

        private int _count;

        private final int _len;

        private int _currentIndex;

        private final RemoteObject[] _availableObjects;

        public AvailableObjects(RemoteObject[] availableObjects, int len, int startIndex) {
            _availableObjects = availableObjects;
            _len = len;
            _currentIndex = startIndex;
            _count = _len;
        }

        /**
         * With len 3 and start 2 the calls return entries 2, 0, 1, and a fourth call throws.
         */
        RemoteObject getNextAvailableObject() throws NoRemoteObjectAvailableException {
            if (_count == 0) {
                throw new NoRemoteObjectAvailableException();
            } else {
                _count--;
                RemoteObject res = _availableObjects[_currentIndex++];
                if (_currentIndex == _len) {
                    _currentIndex = 0;
                }
                return res;
            }
        }
    }

    private final RemoteObject[] _remoteObjects;

    private final long _timeBetweenRetries;

    /**
     * Counts snapshots taken so the start entry rotates; only changed inside the synchronized
     * computeAvailable.
     */
    private int _counter = 0;

    /**
     * An empty array is rejected because computeAvailable would otherwise take a modulo by zero.
     */
    public LBRemoteObject(MethodInvoker[] methodInvokers, long timeBetweenRetries) {
        if (methodInvokers.length == 0) {
            throw new IllegalArgumentException("methodInvokers is empty");
        }
        _remoteObjects = new RemoteObject[methodInvokers.length];
        for (int i = 0; i < _remoteObjects.length; i++) {
            _remoteObjects[i] = new RemoteObject(methodInvokers[i]);
        }
        _timeBetweenRetries = timeBetweenRetries;
    }

    public LBRemoteObject(Config config) {
        this(config.getMethodInvokers(), config.getTimeBetweenRetries());
    }

    private synchronized AvailableObjects computeAvailable() {
        RemoteObject[] array = new RemoteObject[_remoteObjects.length];
        int len = 0;
        for (int i = 0; i < _remoteObjects.length; i++) {
            RemoteObject remoteObject = _remoteObjects[i];
            if (remoteObject.shouldBeUp()) {
                array[len++] = remoteObject;
            }
        }
        if (len == 0) {
            // we cant have all being down (yes we do :)))
            // in that case force'em all up and return 'em so that
            // at least _one_ other retry will be made
            for (int i = 0; i < _remoteObjects.length; i++) {
                RemoteObject remoteObject = _remoteObjects[i];
                remoteObject.enable();
                array[len++] = remoteObject;
            }
        }
        // The double modulo keeps the start in 0..len-1 even after _counter overflows to a
        // negative value: -7 with len 3 gives -1, then 2.
        AvailableObjects res = new AvailableObjects(array, len, ((_counter % len) + len) % len);
        _counter++;
        return res;
    }

    public Object execute(Operation operation) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        AvailableObjects availableObjects = computeAvailable();
        // Ends by returning a result, rethrowing a non-server failure, or throwing once the
        // snapshot is used up.
        while (true) {
            RemoteObject remoteObject = null;
            try {
                remoteObject = availableObjects.getNextAvailableObject();
            } catch (NoRemoteObjectAvailableException e) {
                // Wrapped so callers get the same exception type as a failed remote call.
                throw new InvocationTargetException(e);
            }
            // Rechecked because another thread may have disabled the object since the snapshot was
            // taken; a skipped entry still uses up its turn.
            if (remoteObject.shouldBeUp()) {
                try {
                    return remoteObject.execute(operation);
                } catch (InvocationTargetException e) {
                    // Only invalid-server failures fail over; any other target exception comes
                    // from the call itself and goes straight to the caller.
                    if (RMIUtils.isRemoteServerInvalid(e)) {
                        disableRemoteObject(remoteObject, e.getCause());
                    } else {
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Warns with a one-line summary and logs the full stack only at debug level; a non-positive
     * interval leaves the object up.
     */
    private void disableRemoteObject(RemoteObject remoteObject, Throwable th) {
        log.warn("Remote Object Problem (" + remoteObject + ") " + Utils.getThrowableString(th));
        if (log.isDebugEnabled()) {
            log.debug("Remote Object Problem (" + remoteObject + ")", th);
        }
        synchronized (this) {
            remoteObject.disableFor(_timeBetweenRetries);
        }
    }

    /**
     * One registry-backed invoker per URL, kept in URL order; an empty array fails in the
     * constructor.
     */
    public static OperationExecutor create(String[] urls, long timeBetweenRetries) {
        MethodInvoker[] methodInvokers = new MethodInvoker[urls.length];
        for (int i = 0; i < methodInvokers.length; i++) {
            methodInvokers[i] = new RemoteMethodInvoker(new RegistryServiceLocator(urls[i]));
        }
        if (log.isDebugEnabled()) {
            log.debug("Registering " + urls.length + " urls with timeBetweenRetries=" + timeBetweenRetries
                    + "ms");
            for (int i = 0; i < urls.length; i++) {
                log.debug(urls[i]);
            }
        }

        return new LBRemoteObject(methodInvokers, timeBetweenRetries);
    }

    /**
     * Decodes one string into the URL array with StringArrayCodec.
     */
    public static OperationExecutor create(String urls, long timeBetweenRetries)
            throws Codec.CannotDecodeException {
        return create(StringArrayCodec.INSTANCE.decode(urls), timeBetweenRetries);
    }

    /**
     * Bean-style settings for the Config constructor; the invoker array is required and the
     * interval defaults to zero, which never disables an object.
     */
    public static class Config {

        private MethodInvoker[] _methodInvokers;

        private long _timeBetweenRetries = 0L;

        public long getTimeBetweenRetries() {
            return _timeBetweenRetries;
        }

        public void setTimeBetweenRetries(long timeBetweenRetries) {
            _timeBetweenRetries = timeBetweenRetries;
        }

        public MethodInvoker[] getMethodInvokers() {
            return (MethodInvoker[]) ConfigHelper.getRequiredObject(_methodInvokers);
        }

        public void setMethodInvokers(MethodInvoker[] methodInvokers) {
            _methodInvokers = methodInvokers;
        }
    }

}
