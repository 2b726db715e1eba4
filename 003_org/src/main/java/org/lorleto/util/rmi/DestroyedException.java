package org.lorleto.util.rmi;

import java.rmi.RemoteException;

/**
 * Exception class capturing some aspects of the error state of servers.
 */
public class DestroyedException extends RemoteException
{
	/**
	 * As a RemoteException, RMIUtils.isRemoteServerInvalid counts it as an invalid server.
	 */
	public DestroyedException()
	{
		super();
	}

	public DestroyedException(String msg)
	{
		super(msg);
	}
}
