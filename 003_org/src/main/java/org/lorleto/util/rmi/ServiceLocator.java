package org.lorleto.util.rmi;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This is a basic interface to obtain a {@link java.rmi.Remote}
 * service.
 *
 * This interface does not specify what method arguments are used
 * during service obtaining process. The {@link java.io.Serializable}
 * contract guarantees persistence of the service locator, i. e. you
 * can use {@link java.io.ObjectInputStream} and
 * {@link java.io.ObjectOutputStream} to write this locator
 * to disk or transmit it to other machines. Therefore, your locator
 * may (but does not have to) contain important configuration
 * information: url, registry id, port numbers, etc. 
 * It is the implementations responsiblity, if whether it
 * requires some information to access the service or not.
 */
public interface ServiceLocator extends Serializable
{
    /**
     * Locates the service.
     *
     * This method is idempotent. This means, that is guaranteed
     * to have no side effects. It is no way limited, whether the 
     * service has just been created, or may be obtainable from a cache.
     * This method does not assume anything about the service state - 
     * it may not even actualize service states, but may be used to 
     * access the service w/o remote operations.
     *
     * However, it is reasonable to expect, that if this method is
     * called twice on the same ServiceLocator object without any hops
     * (for example, the Locator has not been made persistent and sent 
     * to some other machine), the two service references must generate
     * the same results. In other words, the equals contract and hashCode
     * contract are maintained.
     *
     * @return the service.
     * @throws CannotLocateServiceException, if the service cannot be located.
     */
    Remote locateService() throws CannotLocateServiceException;


	/**
	 * Nested here so every locator shares one failure type. As a RemoteException,
	 * RMIUtils.isRemoteServerInvalid also counts it as an invalid server.
	 */
	public static class CannotLocateServiceException
		extends RemoteException
    {
		/**
		 * Leaves both message and cause null.
		 */
		public CannotLocateServiceException()
        {
		}
		public CannotLocateServiceException(String s)
        {
			super(s);
		}
		/**
		 * The cause is kept and is reachable through getCause.
		 */
		public CannotLocateServiceException(String s, Throwable cause)
		{
			super(s, cause);
		}
	}

}
