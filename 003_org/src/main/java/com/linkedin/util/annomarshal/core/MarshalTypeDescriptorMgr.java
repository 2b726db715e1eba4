package com.linkedin.util.annomarshal.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager of {@link MarshalTypeDescriptor} instances.
 * 
 * <b>Note:</b> Externally synchronize this class
 * 
 */
public class MarshalTypeDescriptorMgr
{
	private final List<MarshalTypeDescriptor> _typeDescList;
	private final Map<Class, MarshalTypeDescriptor> _classToTypeDescMap;
	private short _seq;

	/**
	 * Constructor.
	 */
	public MarshalTypeDescriptorMgr()
	{
		_typeDescList = new ArrayList<MarshalTypeDescriptor>();
		_classToTypeDescMap = new HashMap<Class, MarshalTypeDescriptor>();
		_seq = 0;
	}

	/**
	 * Retrieve {@link MarshalTypeDescriptor} instance associated with the  given sequence number
	 * 
	 * @param seq sequence number to use to lookup {@link MarshalTypeDescriptor} instance.
	 * @return associated {@link MarshalTypeDescriptor} instance or null if not found.
	 */
	public MarshalTypeDescriptor get(short seq)
	{
	  if (seq < _typeDescList.size())
	  {
	    return _typeDescList.get(seq);
	  }
	  return null;
	}
	
	/**
	 * Retrieve {@link MarshalTypeDescriptor} instance associated with the given Class.
	 * 
	 * @param clazz to use to lookup {@link MarshalTypeDescriptor} instance.
	 * @return associated {@link MarshalTypeDescriptor} instance or null if not found.
	 */
	public MarshalTypeDescriptor get(Class clazz)
	{
	  return _classToTypeDescMap.get(clazz);
	}

	/**
	 * Add {@link MarshalTypeDescriptor} instance mapped to given Class.
	 * 
	 * @param clazz for which a {@link MarshalTypeDescriptor} instance will be created.
	 * @return true, if descriptor instance was created, false if descriptor instance already associated with given Class.
	 */
	public boolean add(Class clazz)
	{
	  if (_seq == Short.MAX_VALUE)
	  {
	    throw new IllegalStateException("Too many different classes added, cannot store more than: " + Short.MAX_VALUE);
	  }

	  if (_classToTypeDescMap.containsKey(clazz))
	  {
	    return false;
	  }
	  
	  MarshalTypeDescriptor desc = new MarshalTypeDescriptor(_seq, clazz);
	  
	  _typeDescList.add(desc);
	  _classToTypeDescMap.put(clazz, desc);
	  
	  _seq++;

	  return true;
	}

}
