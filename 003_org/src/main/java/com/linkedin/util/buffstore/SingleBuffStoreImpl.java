/*
 * A store where reads and writes share one array, so a change is visible to getForRead at once and
 * mergeUpdates has nothing to do. Objects sit at their own array index, the array grows when add
 * meets an index past its end, and it is not synchronized.
 */
package com.linkedin.util.buffstore;

import com.linkedin.util.ArrayIndexable;
import com.linkedin.util.DeepCloneable;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lorleto.util.Utils;

/**
 * 
 * A single buffered store where reads and writes share one array
 * 
 * This class will not synchronize.
 * 
 * @param <T>
 */
public class SingleBuffStoreImpl<T extends ArrayIndexable & DeepCloneable<T>> 
	implements BuffStore<T>
{
		
	private final Class<T> _type;
	private final int _initialSize;
	private final int _growIncrement;
	private final boolean _allowAdd;
	private final boolean _allowRemove;
	
	private T[] _data;
	
	
	/**
	 * Add and remove are both allowed with this constructor.
	 */
	public SingleBuffStoreImpl(Class<T> type, int initialSize, int growIncrement)
	{
		this(type, initialSize, growIncrement, true, true);
	}
	
	/**
	 * allowAdd or allowRemove set to false makes add or remove throw
	 * UnsupportedOperationException.
	 */
	public SingleBuffStoreImpl(Class<T> type, int initialSize, int growIncrement, boolean allowAdd, boolean allowRemove)
	{
		_type = type;
		_initialSize = initialSize;
		_growIncrement = growIncrement;
		_allowAdd = allowAdd;
		_allowRemove = allowRemove;
		initArray();
	}
		
	@Override
	public T getForRead(int ID)
	{		
		if (ID >= 0 && ID < _data.length)
		{
			return _data[ID];
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns the stored object itself with no clone, unlike the double-buffered store.
	 */
	@Override
	public T getForWrite(int ID)
	{		
		if (ID >= 0 && ID < _data.length)
		{
			return _data[ID];
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public int getReadSize()
	{
		return _data.length;
	}
	
	@Override
	public int getWriteSize()
	{
		return _data.length;
	}
	
	/**
	 * Returns the internal array itself, so changes through it reach the store.
	 */
	@Override
	public T[] getReadArray()
	{
		return _data;
	}
	
	@Override
	public Iterator<T> getReadIterator()
	{
		return new ReadIterator<T>(_data);		
	}
	
	/**
	 * Returns false and keeps the existing object when t's index is already taken.
	 */
	@Override
	public boolean add(T t)
	{
		if(!_allowAdd)
			throw new UnsupportedOperationException("add is not allowed");
		
		int ID = t.getArrayIndex();
		
		ensureSpaceForID(ID);
				
		if (_data[ID] != null)
		{
			return false;
		}
		else
		{
			_data[ID] = t;
			return true;
		}
	}
	
	/**
	 * An index outside the array is ignored.
	 */
	@Override
	public void remove(int ID)
	{
		if(!_allowRemove)
			throw new UnsupportedOperationException("remove is not allowed");
		
		if (ID >= 0 && ID < _data.length)
		{
			_data[ID] = null;
		}
		else
			return;
	}
	
	/**
	 * Replaces the array with a new empty one of _initialSize slots.
	 */
	@Override
	public void clean()
	{
		initArray();
	}
	
	/**
	 * Stores the caller's array directly as the single buffer.
	 */
	@Override
	public void setReadWriteData(T[] data)
	{
		_data = data;
	}
	
	@Override
	public void mergeUpdates()
	{
		// no-op
	}
	
	@SuppressWarnings("unchecked")
	private void initArray()
	{
		int[] dimensions = {_initialSize};
		_data = (T[]) Array.newInstance(_type, dimensions);
	}
	
	/**
	 * The extra amount passed is ID + _growIncrement minus the current length, for example length
	 * 10, ID 12, increment 5 gives 7.
	 */
	private void ensureSpaceForID(int ID)
	{
		if (ID < _data.length)
			return;

		_data = (T[]) Utils.expandArray(_data, _data.length, ID + _growIncrement - _data.length);
	}
	
	/**
	 * Yields every slot in order, null for empty ones.
	 */
	public static class ReadIterator<T> implements Iterator<T>
	{
		private final T[] _readArray;
		private int _index;
		private ReadIterator(T[] readArray)
		{
			this._readArray = readArray;
		}
		
		@Override
		public boolean hasNext()
		{
			return _index < _readArray.length;
		}

		@Override
		public T next()
		{
			if(!hasNext())
			{
				throw new NoSuchElementException();
			}
			return _readArray[_index++];
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Bean form of the constructor arguments; add and remove default to allowed.
	 */
	public static class Config<T>
	{
		private Class<T> _type;
		private int _initialSize;
		private int _growIncrement;
		private boolean _allowAdd = true;
		private boolean _allowRemove = true;
		public boolean isAllowAdd()
		{
			return _allowAdd;
		}
		public void setAllowAdd(boolean allowAdd)
		{
			this._allowAdd = allowAdd;
		}
		public boolean isAllowRemove()
		{
			return _allowRemove;
		}
		public void setAllowRemove(boolean allowRemove)
		{
			this._allowRemove = allowRemove;
		}
		public int getGrowIncrement()
		{
			return _growIncrement;
		}
		public void setGrowIncrement(int growIncrement)
		{
			this._growIncrement = growIncrement;
		}
		public int getInitialSize()
		{
			return _initialSize;
		}
		public void setInitialSize(int initialSize)
		{
			this._initialSize = initialSize;
		}
		public Class<T> getType()
		{
			return _type;
		}
		public void setType(Class<T> type)
		{
			this._type = type;
		}
	}
	
	public SingleBuffStoreImpl(Config<T> config)
	{
		this(config.getType(), config.getInitialSize(), config.getGrowIncrement(), config.isAllowAdd(), 
			config.isAllowRemove());
	}
}
