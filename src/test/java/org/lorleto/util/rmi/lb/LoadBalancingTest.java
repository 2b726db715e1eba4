/*
 * Starts a loopback-only RMI registry on a free port with two echo servers and reaches them in
 * three ways: RegistryServiceLocator, a RemoteObjectCache robust proxy and the load-balancing
 * LBRemoteObject behind MethodInvokerProxy. The load balancer gets one unbound name and two live
 * ones. Calls must spread over the live servers and move entirely to b once a is unexported.
 */
package org.lorleto.util.rmi.lb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.lorleto.util.rmi.RegistryServiceLocator;
import org.lorleto.util.rmi.RemoteObjectCache;

public class LoadBalancingTest
{
  public interface Echo extends Remote
  {
    String who() throws RemoteException;
  }

  static class EchoImpl implements Echo
  {
    private final String _name;
    EchoImpl(String name) { _name = name; }
    public String who() { return _name; }
  }

  @Test
  public void callsSpreadOverTheServersThatAnswer() throws Exception
  {
    // Makes exported stubs advertise the loopback address the sockets are bound to.
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    // Binds every RMI server socket to loopback only.
    RMIServerSocketFactory loopback = port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
    int port;
    // Opens and closes a socket to pick a free port for the registry.
    try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
      port = free.getLocalPort();
    }
    Registry registry = LocateRegistry.createRegistry(port, null, loopback);
    EchoImpl a = new EchoImpl("a");
    EchoImpl b = new EchoImpl("b");
    try {
      // Port 0 lets RMI pick any free port for each exported object.
      registry.bind("a", UnicastRemoteObject.exportObject(a, 0, null, loopback));
      registry.bind("b", UnicastRemoteObject.exportObject(b, 0, null, loopback));
      String base = "rmi://127.0.0.1:" + port + "/";

      assertEquals("a", ((Echo) new RegistryServiceLocator(base + "a").locateService()).who());
      Echo cached = (Echo) RemoteObjectCache.createRobust(Echo.class, base + "b");
      assertEquals("b", cached.who());

      // the missing server is skipped; the two others share the calls
      OperationExecutor lb = LBRemoteObject.create(new String[] { base + "missing", base + "a", base + "b" }, 60000);
      Echo echo = (Echo) MethodInvokerProxy.create(Echo.class, lb);
      Set<String> answers = new HashSet<String>();
      // Six calls are enough to see both live servers answer.
      for (int i = 0; i < 6; i++) answers.add(echo.who());
      assertEquals(Set.of("a", "b"), answers);

      // once a stops answering, b takes every call
      UnicastRemoteObject.unexportObject(a, true);
      for (int i = 0; i < 4; i++) assertEquals("b", echo.who());
      // a answered in the earlier loop, so the set was built while both were live.
      assertTrue(answers.contains("a"));
    } finally {
      // Cleans up everything. a is already unexported and raises NoSuchObjectException, which is
      // ignored.
      for (Remote r : new Remote[] { a, b, registry }) {
        try {
          UnicastRemoteObject.unexportObject(r, true);
        } catch (java.rmi.NoSuchObjectException e) {
          // already gone
        }
      }
    }
  }
}
