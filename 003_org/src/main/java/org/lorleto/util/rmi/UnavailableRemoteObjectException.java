package org.lorleto.util.rmi;

import java.rmi.RemoteException;

/**
 * This is a general exception that can be reported by an RMI client
 * whenever some exception would be a checked exception and the 
 * client wants to report the error but doesn't really expect the
 * remote operation to fail in principal considerations (e.g. querying
 * session attributes of a valid and open session).
 *
 * Note, that it is derived from RemoteException, since it must cross
 * the network at some point.
 */
public class UnavailableRemoteObjectException 
	extends RemoteException
{
	public static final String MODULE = UnavailableRemoteObjectException.class.getName();

	/**
	 * Being a RemoteException, it makes RMIUtils.isRemoteServerInvalid return true when thrown by
	 * a call target, so RetryProxy retries such calls.
	 */
	public UnavailableRemoteObjectException()
	{
		super();
	}

	public UnavailableRemoteObjectException(String msg)
	{
		super(msg);
	}

	public UnavailableRemoteObjectException(String msg, Throwable ex)
	{
		super(msg, ex);
	}
}
