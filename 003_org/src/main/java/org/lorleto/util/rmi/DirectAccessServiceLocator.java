package org.lorleto.util.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.server.RemoteObject;

/**
 * This service locator provides a stub for given service supplied at 
 * construction-time.
 */
public class DirectAccessServiceLocator implements ServiceLocator
{
   private final Remote _service;
   
   public DirectAccessServiceLocator(Remote service)
   {
      _service = service;
   }
   
   @Override
   public Remote locateService()
   {
      return _service;
   }
   
   
   /**
    * Factory method that extracts a stub from exported object
    * @param service
    * @return
    * @throws NoSuchObjectException
    */
   public static DirectAccessServiceLocator createExtractStub(Remote service) throws NoSuchObjectException
   {
      // this is the stub.
      return new DirectAccessServiceLocator(RemoteObject.toStub(service));
   }

   @Override
   public boolean equals(Object o)
   {
     if (this == o) return true;
     if (!(o instanceof DirectAccessServiceLocator)) return false;
     final DirectAccessServiceLocator directAccessServiceLocator = (DirectAccessServiceLocator) o;
     // Equality and hash follow the wrapped service, so two locators over the same stub compare
     // equal. _service must not be null here.
     if (!_service.equals(directAccessServiceLocator._service)) return false;
     return true;
   }

   @Override
   public int hashCode()
   {
     return _service.hashCode();
   }
}
