package org.lorleto.util.reflect;

/**
 * This interface allows proxies to be inspected for the object being proxied.
 *
 * @param <T>  the type of the interface being proxied
 */
public interface ObjectProxy<T>
{
	/**
	 * Get the object being proxied.
	 *
	 * @return the object being proxied
	 */
	public T getProxiedObject();
}
