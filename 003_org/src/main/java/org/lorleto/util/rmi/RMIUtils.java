package org.lorleto.util.rmi;

import com.linkedin.exceptions.ServerBusyException;
import com.linkedin.exceptions.UnavailableServerException;
import com.linkedin.util.shutdown.ShutdownRequestedException;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

/**
 * Utility class for RMI-related error handling.
 */
public class RMIUtils
{
   /**
    * @param e
    * @return true iff the underlying exception (after unwrapping any
    * UnavailableServerException) is a RemoteException, a
    * ShutdownRequestedException or a ServerBusyException
    */
   public static boolean isRemoteServerInvalid(InvocationTargetException e)
   {
      Throwable targetException = e.getTargetException();

      // Unwraps any number of nested UnavailableServerException layers. If one has no cause, the
      // loop ends on null and the method returns false.
      while (targetException instanceof UnavailableServerException) {
         targetException = targetException.getCause();
      }
      
      return targetException instanceof RemoteException ||
             targetException instanceof ShutdownRequestedException || 
             targetException instanceof ServerBusyException;
   }
   
   /** Private constructor -- this class can't be instantiated since all of its
     * methods are static.
     */
   private RMIUtils()
   {
   }
}
