/*
 * Checked RemoteException that LBRemoteObject raises, wrapped in InvocationTargetException, when
 * every object in a call's snapshot has been tried or skipped.
 */
package org.lorleto.util.rmi.lb;

import java.rmi.RemoteException;

public class NoRemoteObjectAvailableException extends RemoteException {

    public static final String MODULE = NoRemoteObjectAvailableException.class.getName();

    public NoRemoteObjectAvailableException() {
    }

    public NoRemoteObjectAvailableException(String s) {
        super(s);
    }

    public NoRemoteObjectAvailableException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
