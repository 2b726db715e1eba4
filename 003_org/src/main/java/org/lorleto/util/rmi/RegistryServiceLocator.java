/*
 * Looks up a remote service by its URL in the RMI registry through Naming.lookup on every
 * locateService call, with no caching. The Config bean supplies the URL through
 * ConfigHelper.getRequired. Equality and hashing rest on the URL alone, so two locators for the
 * same URL act as the same map key.
 */
package org.lorleto.util.rmi;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import org.lorleto.util.config.ConfigHelper;

/**
 * URL-based service locator for RMI configuration.
 * This locator can be used if the server is configured to the local java RMI
 * registry.
 */
public class RegistryServiceLocator implements ServiceLocator
{
	private final String _url;
	
	public RegistryServiceLocator(String url)
	{
		_url = url;
	}

	public RegistryServiceLocator(Config config)
	{
		this(config.getUrl());
	}

	@Override
    public Remote locateService() throws CannotLocateServiceException
    {
		try
		{
			// Each of the three lookup failures is wrapped with the URL as message and the
			// original as cause, so callers handle a single RemoteException subtype.
			return Naming.lookup(_url);
		}
		catch (NotBoundException ex)
		{
			throw new CannotLocateServiceException(_url, ex);
		}
		catch (MalformedURLException ex)
		{
			throw new CannotLocateServiceException(_url, ex);
		}
		catch (RemoteException ex)
		{
			throw new CannotLocateServiceException(_url, ex);
		}
    }

	@Override
   public boolean equals(Object o)
   {
     if (this == o) return true;
     if (!(o instanceof RegistryServiceLocator)) return false;
     final RegistryServiceLocator registryServiceLocator = (RegistryServiceLocator) o;
     if (!_url.equals(registryServiceLocator._url)) return false;
     return true;
   }

	@Override
   public int hashCode()
   {
     return _url.hashCode();
   }
	
	public static class Config
	{
		private String _url = null;

		public String getUrl()
		{
			return ConfigHelper.getRequired(_url);
		}

		public void setUrl(String url)
		{
			_url = url;
		}
	}
}
