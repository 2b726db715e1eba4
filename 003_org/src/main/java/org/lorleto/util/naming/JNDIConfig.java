/*
 * Exposes a JNDI Context as a Config tree: bindings that are themselves Contexts are child
 * configs, and every other binding is a parameter. Every single-name lookup goes through lookup,
 * which turns a null result or any NamingException into MissingParameterException. The listing
 * methods walk listBindings of the current context and return empty arrays when naming fails.
 * Children are new JNDIConfig objects over the sub-contexts.
 */
package org.lorleto.util.naming;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.lorleto.util.AbstractConfig;
import org.lorleto.util.Config;

public class JNDIConfig extends AbstractConfig
{
	public static final String MODULE = JNDIConfig.class.getName();

	private final Context _context;
	
	public JNDIConfig() throws NamingException
	{
		// Uses the standard component environment of the InitialContext as the root.
		this((Context)new InitialContext().lookup("java:comp/env"));
	}
	
	public JNDIConfig(Context context)
	{
		_context = context;
	}
	
	public Object getObject(String name) throws MissingParameterException 
	{
		Object res = lookup(name);
		// A sub-context is a child, not a value, so it is reported as a missing parameter.
		if (res instanceof Context)
			throw new Config.MissingParameterException(name);
		return res;
	}

	public Config getChild(String name) throws MissingParameterException 
	{
		Object res = lookup(name);
		if (res instanceof Context)
		{
			Context context = (Context)res;
			return new JNDIConfig(context);
		}
		throw new Config.MissingParameterException(name);
	}

	private Object lookup(String name) throws MissingParameterException
	{
		try
		{
			Object res = _context.lookup(name);
			if (res == null)
				throw new Config.MissingParameterException(name);
			return res;
		}
		catch (NamingException e) {
			throw new Config.MissingParameterException(name);
		}
		
	}
	
	public boolean hasChild(String name)  
	{
		// A missing name and a plain value both give false; only a bound Context gives true.
		Object res = null;
		try
		{
			res = lookup(name);
		}
		catch (MissingParameterException e)
		{
			return false;
		}

		if (res instanceof Context)
			return true;
		return false;
	}

	public Config[] getChildren()
	{
		List<JNDIConfig> res = new ArrayList<JNDIConfig>();
		try
		{
			NamingEnumeration<Binding> iter = _context.listBindings("");
			while (iter.hasMore())
			{
				Binding binding = iter.next();
				Object o = binding.getObject();
				if (o instanceof Context)
				{
					Context context = (Context)o;
					res.add(new JNDIConfig(context));
				}
			}
		}
		catch (NamingException e)
		{
			// Any naming failure, even partway through the enumeration, drops the children already
			// collected and yields an empty array.
			return new Config[0];
		}
		
		return res.toArray(new JNDIConfig[res.size()]);
	}

	public Config[] getChildren(String name) throws MissingParameterException
	{
		List<JNDIConfig> res = new ArrayList<JNDIConfig>();
		try
		{
			NamingEnumeration<Binding> iter = _context.listBindings("");
			while (iter.hasMore())
			{
				Binding binding = iter.next();
				// Only bindings whose name equals the argument exactly and whose object is a
				// Context are kept; no match returns an empty array, not an exception.
				if (binding.getName().equals(name))
				{
					Object o = binding.getObject();
					if (o instanceof Context)
					{
						Context context = (Context)o;
						res.add(new JNDIConfig(context));
					}
				}					
				
			}
		}
		catch (NamingException e)
		{
			return new Config[0];
		}
		
		return res.toArray(new JNDIConfig[res.size()]);
	}
		
	public String[] getChildrenParameterNames()
	{
		List<String> res = new ArrayList<String>();
		try
		{
			NamingEnumeration<Binding> iter = _context.listBindings("");
			while (iter.hasMore())
			{
				Binding binding = iter.next();
				Object o = binding.getObject();
				if (o instanceof Context)
				{
					res.add(binding.getName());
				}
			}
		}
		catch (NamingException e)
		{
			return new String[0];
		}
		
		return res.toArray(new String[res.size()]);
		
	}

	/**
	 * For bindings db (a Context) and timeout (a value), this returns [timeout] and
	 * getChildrenParameterNames returns [db]. A binding whose object is null is listed here,
	 * though getObject on that name throws MissingParameterException.
	 */
	public String[] getParameterNames()
	{
		List<String> res = new ArrayList<String>();
		try
		{
			NamingEnumeration<Binding> iter = _context.listBindings("");
			while (iter.hasMore())
			{
				Binding binding = iter.next();
				Object o = binding.getObject();
				if (!(o instanceof Context))
				{
					res.add(binding.getName());
				}
			}
		}
		catch (NamingException e)
		{
			return new String[0];
		}
		
		return res.toArray(new String[res.size()]);

	}
	
	
}
