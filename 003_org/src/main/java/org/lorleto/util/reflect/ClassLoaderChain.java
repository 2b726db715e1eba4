package org.lorleto.util.reflect;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class loader that asks each loader of a list in turn, for classes and for resources. The
 * platform classes come first, as with any loader.
 */
public class ClassLoaderChain extends ClassLoader
{
	private static final Map<List<ClassLoader>, ClassLoader> _chains = new HashMap<List<ClassLoader>, ClassLoader>();

	private final ClassLoader[] _loaders;

	private ClassLoaderChain(List<ClassLoader> loaders)
	{
		super(null);
		_loaders = loaders.toArray(new ClassLoader[loaders.size()]);
	}

	/**
	 * A loader over the given ones (nulls and repeats dropped). A single loader is returned as it
	 * is; the same list of loaders gives back the same chain, so bundles and classes it has loaded
	 * stay cached.
	 */
	public static ClassLoader createChain(ClassLoader... loaders)
	{
		List<ClassLoader> list = distinct(loaders);
		if (list.size() == 1) return list.get(0);
		synchronized (_chains)
		{
			ClassLoader res = _chains.get(list);
			if (res == null)
			{
				res = new ClassLoaderChain(list);
				_chains.put(list, res);
			}
			return res;
		}
	}

	/** Like createChain, but a new loader on each call, so nothing it loads is shared. */
	public static ClassLoader createNewChain(ClassLoader... loaders)
	{
		return new ClassLoaderChain(distinct(loaders));
	}

	private static List<ClassLoader> distinct(ClassLoader[] loaders)
	{
		Set<ClassLoader> set = new LinkedHashSet<ClassLoader>(Arrays.asList(loaders));
		set.remove(null);
		if (set.isEmpty()) set.add(ReflectUtils.getDefaultClassLoader());
		return new ArrayList<ClassLoader>(set);
	}

	protected Class<?> findClass(String name) throws ClassNotFoundException
	{
		for (ClassLoader loader : _loaders)
		{
			try
			{
				return loader.loadClass(name);
			}
			catch (ClassNotFoundException e)
			{
				// try the next one
			}
		}
		throw new ClassNotFoundException(name);
	}

	protected URL findResource(String name)
	{
		for (ClassLoader loader : _loaders)
		{
			URL url = loader.getResource(name);
			if (url != null) return url;
		}
		return null;
	}

	protected Enumeration<URL> findResources(String name) throws IOException
	{
		Set<URL> res = new LinkedHashSet<URL>();
		for (ClassLoader loader : _loaders)
		{
			res.addAll(Collections.list(loader.getResources(name)));
		}
		return Collections.enumeration(res);
	}

	public String toString()
	{
		return "ClassLoaderChain" + Arrays.toString(_loaders);
	}
}
