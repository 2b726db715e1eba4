package org.lorleto.util.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers: class loading through the default class loader, method signatures and
 * cloning through the public clone method.
 */
public class ReflectUtils
{
	/**
	 * The context class loader of the current thread, or the loader of this class when the thread
	 * has none.
	 */
	public static ClassLoader getDefaultClassLoader()
	{
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl != null ? cl : ReflectUtils.class.getClassLoader();
	}

	/** Loads (and initializes) the named class through the default class loader. */
	public static Class<?> forName(String className) throws ClassNotFoundException
	{
		return Class.forName(className, true, getDefaultClassLoader());
	}

	/**
	 * The method's name and parameter types, e.g. "put(java.lang.Object,int)". Methods of different
	 * classes that one could override the other share it; the return type is left out.
	 */
	public static String computeSignature(Method method)
	{
		StringBuilder sb = new StringBuilder(method.getName()).append('(');
		Class<?>[] types = method.getParameterTypes();
		for (int i = 0; i < types.length; i++)
		{
			if (i > 0) sb.append(',');
			sb.append(types[i].getName());
		}
		return sb.append(')').toString();
	}

	/**
	 * Calls the object's public clone method.
	 * @throws CloneNotSupportedException if the object is not Cloneable or has no public clone
	 */
	@SuppressWarnings("unchecked")
	public static <T> T clone(T object) throws CloneNotSupportedException
	{
		if (!(object instanceof Cloneable))
		{
			throw new CloneNotSupportedException(object.getClass().getName());
		}
		try
		{
			Method m = object.getClass().getMethod("clone");
			return (T) m.invoke(object);
		}
		catch (NoSuchMethodException e)
		{
			throw new CloneNotSupportedException(object.getClass().getName() + " has no public clone()");
		}
		catch (IllegalAccessException e)
		{
			throw new CloneNotSupportedException(e.toString());
		}
		catch (InvocationTargetException e)
		{
			Throwable t = e.getTargetException();
			if (t instanceof CloneNotSupportedException) throw (CloneNotSupportedException) t;
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			if (t instanceof Error) throw (Error) t;
			throw new RuntimeException(t);
		}
	}
}
