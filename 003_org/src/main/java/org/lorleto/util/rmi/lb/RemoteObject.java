/*
 * Wraps one MethodInvoker with the availability and load tracking used by the load-balancing
 * executors. A target counts as down until a timestamp set by disableFor, or permanently when it
 * is built disabled; a successful call clears the timestamp. Counts of pending and total calls are
 * kept under the object's lock.
 */
package org.lorleto.util.rmi.lb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RemoteObject implements OperationExecutor {

    public static final String MODULE = RemoteObject.class.getName();

    private final MethodInvoker _methodInvoker;

    private final boolean _isDisabled;

    /**
     * Epoch millis before which the object counts as down; zero means up.
     */
    private long _downTill = 0L;

    private int _numPendingCalls = 0;

    private int _numCalls = 0;

    public RemoteObject(MethodInvoker methodInvoker) {
        this(methodInvoker, false);
    }

    public RemoteObject(MethodInvoker methodInvoker, boolean isDisabled) {
        _methodInvoker = methodInvoker;
        _isDisabled = isDisabled;
    }

    public synchronized int getCurLoad() {
        return _numPendingCalls;
    }

    public synchronized int getNumCalls() {
        return _numCalls;
    }

    public synchronized void resetNumCalls() {
        _numCalls = 0;
    }

    /**
     * Example: a delay of 5000 at clock 1000 sets the mark to 6000, so shouldBeUp stays false
     * until the clock reaches 6000. A delay of zero or less changes nothing.
     */
    public synchronized void disableFor(long delay) {
        if (delay > 0) {
            _downTill = System.currentTimeMillis() + delay;
        }
    }

    public synchronized void enable() {
        _downTill = 0;
    }

    public boolean shouldBeUp() {
        if (isDisabled()) {
            return false;
        }
        synchronized (this) {
            if (System.currentTimeMillis() >= _downTill) {
                return true;
            }
            return false;
        }

    }

    public boolean isDisabled() {
        return _isDisabled;
    }

    public Object invoke(Method method, Object[] args) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // Counted before the call and undone in finally, so the pending load stays correct even
        // when the invoker throws.
        waitingForResponse();
        try {
            Object o = _methodInvoker.invoke(method, args);
            enable();
            return o;
        } finally {
            responseArrived();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.lorleto.util.rmi.lb.OperationExecutor#execute(org.lorleto.util.rmi.lb.Operation)
     */
    public Object execute(Operation operation) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        return operation.execute(this);
    }

    private synchronized void responseArrived() {
        _numPendingCalls--;
    }

    private synchronized void waitingForResponse() {
        _numPendingCalls++;
        _numCalls++;
    }

}
