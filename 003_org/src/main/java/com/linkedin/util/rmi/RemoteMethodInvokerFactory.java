/*
 * Builds one RemoteMethodInvoker per registry URL, each locating the service through a
 * RegistryServiceLocator whose URL is the chopped base URL, a '/', then the service name.
 */
package com.linkedin.util.rmi;

import org.lorleto.util.Utils;
import org.lorleto.util.rmi.RegistryServiceLocator;
import org.lorleto.util.rmi.lb.RemoteMethodInvoker;

/**
 * A factory class for {@link RemoteMethodInvoker}s
 *
 */
public class RemoteMethodInvokerFactory
{
  public static RemoteMethodInvoker[] createMethodInvokers(final String[] urls, final String serviceName)
  {
    // The result matches urls index for index; an empty urls array gives an empty result.
    final RemoteMethodInvoker[] methodInvokers = new RemoteMethodInvoker[urls.length];

    for (int i = 0; i < methodInvokers.length; i++)
    {
      StringBuilder url = new StringBuilder(Utils.chop(urls[i], '/'));
      url.append('/').append(serviceName);
      methodInvokers[i] = new RemoteMethodInvoker(new RegistryServiceLocator(url.toString()));
    }

    return methodInvokers;
  }
}
