/*
 * Keeps the read and write indexes per thread in one static ThreadLocal, so every instance used in
 * one thread reads and writes the same pair, while the _initialized flag belongs to the instance.
 */
package com.linkedin.util.buffstore;

public class DoubleBufferIndexThreadLocImpl 
	implements DoubleBufferIndexSetter
{

	/**
	 * Each thread starts at -1 and -1 and sees its own values until it calls setReadWriteIndexes
	 * or set.
	 */
	private static final ThreadLocal<DoubleBufferIndexSetter> _threadLocalIndex = 
		new ThreadLocal<DoubleBufferIndexSetter>()
	{
		@Override
		protected DoubleBufferIndexSetter initialValue()
		{
			// The read and write buffer indexes must be set explicitly by setReadWriteIndexes
			return new DoubleBufferIndexSetterImpl(-1, -1);
		}
		
		// Blocks swapping in another holder, so changes always go through the holder made by
		// initialValue.
		@Override
		public void set(DoubleBufferIndexSetter value)
		{
			throw new UnsupportedOperationException("Setting the value is not allowed");
		}
		
	};
	
	/**
	 * Sets 0 and 1 only for the calling thread; other threads still start at -1.
	 */
	public static DoubleBufferIndexThreadLocImpl create()
	{
		DoubleBufferIndexThreadLocImpl tlIndex = new DoubleBufferIndexThreadLocImpl();
		tlIndex.setReadWriteIndexes(0, 1);
		return tlIndex;
	}
	
	private boolean _initialized = false;
	
	@Override
	public int getReadIndex()
	{
		checkInitialized();
		
		return _threadLocalIndex.get().getReadIndex();
	}
	
	@Override
	public int getWriteIndex()
	{
		checkInitialized();
		
		return _threadLocalIndex.get().getWriteIndex();
	}
	
	
	@Override
	public void setReadWriteIndexes(int readIndex, int writeIndex)
	{
		_threadLocalIndex.get().setReadWriteIndexes(readIndex, writeIndex);
		_initialized = true;
	}

	@Override
	public void swap()
	{
		checkInitialized();
		
		_threadLocalIndex.get().swap();
	}
	
	/**
	 * Checks only the instance flag, so a thread that never set its own values passes this check
	 * and gets -1.
	 */
	public void checkInitialized()
	{
		if(!_initialized)
			throw new IllegalStateException("You must set the initial index values by calling setReadWriteIndexes");
	}
	
	@Override
	public void set(DoubleBufferIndexGetter indexGetter)
	{
		_threadLocalIndex.get().set(indexGetter);
		_initialized = true;
	}
	
}
