/*
 * Keeps two arrays of objects, each object stored at its own array index: a read half and a write
 * half, picked on every call through a DoubleBufferIndexGetter rather than held here. getForWrite,
 * add and remove change only the write half and record each touched index in a bit set;
 * getForWrite clones an object the read half still shares before handing it out, so the edit never
 * shows in the read half. After the getter's indexes are swapped, mergeUpdates copies the recorded
 * slots from the new read half into the new write half so both match again. Nothing here locks, so
 * the caller must keep writes, swaps and merges in order.
 */
package com.linkedin.util.buffstore;

import com.linkedin.util.ArrayIndexable;
import com.linkedin.util.BitSet;
import com.linkedin.util.DeepCloneable;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;
import org.lorleto.util.clock.Chronos;

/**
 * 
 * A class which manages the read and write halves of a double buffer
 * 
 * This class will not synchronize and assumes a master will swap the read and write pointers.
 * 
 * @param <T>
 */
public class DoubleBufferImpl<T extends ArrayIndexable & DeepCloneable<T>> 
	implements DoubleBuffer<T>
{
	public static final String MODULE = DoubleBufferImpl.class.getName();
	public static final Log log = Log.getLog(MODULE);
		
	private final Class<T> _type;
	private final int _initialSize;
	private final int _growIncrement;
	private final DoubleBufferIndexGetter _indexGetter;
	private final boolean _allowAdd;
	private final boolean _allowRemove;
	
	/**
	 * Outer index 0 or 1 is the half; which one is read and which is write comes from
	 * _indexGetter, so a getter returning anything else fails with an array index exception.
	 */
	private T[][] _data;
	/**
	 * Indexes changed in the write half since the last merge; mergeUpdates replays exactly these
	 * slots, so any write path that skips recordModified leaves the halves out of step.
	 */
	private BitSet _modifiedBitSet; 
	
	public DoubleBufferImpl(Class<T> type, int initialSize, int growIncrement, DoubleBufferIndexGetter indexGetter)
	{
		this(type, initialSize, growIncrement, indexGetter, true, true);
	}
	
	/**
	 * allowAdd or allowRemove set to false makes add or remove throw UnsupportedOperationException
	 * instead of changing anything.
	 */
	public DoubleBufferImpl(Class<T> type, int initialSize, int growIncrement, DoubleBufferIndexGetter indexGetter, 
		boolean allowAdd, boolean allowRemove)
	{
		_type = type;
		_initialSize = initialSize;
		_growIncrement = growIncrement;
		_indexGetter = indexGetter;
		_allowAdd = allowAdd;
		_allowRemove = allowRemove;
		initArray();
	}
	
	@SuppressWarnings("unchecked")
	private void initArray()
	{
		// Both halves start at _initialSize slots, all null, and the modified set starts empty.
		int[] dimensions = {2, _initialSize};
		_data = (T[][]) Array.newInstance(_type, dimensions);
		_modifiedBitSet = new BitSet(_initialSize);
	}
	
	/**
	 * Meant to run after a swap: the half that just took writes is now the read half, and the
	 * recorded indexes say which of its slots differ from the new write half.
	 */
	@Override
	public void mergeUpdates()
	{
		// Someone else set our buf indexes to the latest
		int readIndex = _indexGetter.getReadIndex();
		int writeIndex = _indexGetter.getWriteIndex();

		T[] readArray = _data[readIndex];
		
		T[] writeArray = _data[writeIndex];
		
		Chronos c = null;
		
		// if our read array is not the same size as the total array, our write array may be obsolete
		if(readArray.length != writeArray.length)
		{
			// The sizes differ only when ensureSpaceForID grew the other half before the swap (for
			// example read has 17 slots and write has 10), so the whole array is copied rather
			// than single slots.
			writeArray = (T[]) Utils.copyArray(readArray);
			_data[writeIndex] = writeArray;
		}
		else
		{
			if(log.isDebugEnabled())
				c = new Chronos();
				
			// update the write array with changes (readArray -> writeArray)
			for(int i = _modifiedBitSet.nextSetBit(0); i >= 0; i = _modifiedBitSet.nextSetBit(i+1)) 
			{
				// Copies the reference, so both halves share the object until the next getForWrite
				// on that index clones it.
				writeArray[i] = readArray[i]; 
			}
			
			if(log.isDebugEnabled() && c != null)
				log.debug("mergeUpdates() -> going through modified bit set in " + c.getTotalTime() + " ms");
		}

		// Cleared on both branches, so the next round of writes starts with no recorded indexes.
		_modifiedBitSet.clear();
	}
	
	/**
	 * Returns null for an index outside the read half as well as for an empty slot.
	 */
	@Override
	public T getForRead(int ID)
	{
		// Someone else set our buf indexes to the latest
		int readIndex = _indexGetter.getReadIndex();

		T[] readArray = _data[readIndex];
		
		if (ID >= 0 && ID < readArray.length)
		{
			return readArray[ID];
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public Iterator<T> getReadIterator()
	{
		int readIndex = _indexGetter.getReadIndex();
		return new ReadIterator<T>(_data[readIndex]);		
	}
	
	/**
	 * Copy-on-write: if the write slot holds the same reference as the read slot, the object is
	 * deep-cloned into the write slot and the index recorded, so later changes to the returned
	 * object stay out of the read half. A second call on the same index finds different references
	 * and returns the clone without copying again. Null is returned for out-of-range or empty
	 * slots.
	 */
	@Override
	public T getForWrite(int ID)
	{
		// Someone else set our buf indexes to the latest
		int writeIndex = _indexGetter.getWriteIndex();

		T[] writeArray = _data[writeIndex];
		
		if (ID >= 0 && ID < writeArray.length && writeArray[ID] != null)
		{
			int readIndex = _indexGetter.getReadIndex();
			
			T[] readArray = _data[readIndex];
		
			// The length check guards the case where only the write half has been grown past the
			// read half.
			if (ID < readArray.length && readArray[ID] == writeArray[ID])
			{
				T readObject = readArray[ID];
				T writeObject = readObject.deepClone();
				writeArray[ID] = writeObject;
				recordModified(ID);
				return writeObject;
			}
			
			return writeArray[ID];
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns false without replacing anything when the slot for t's index is already taken;
	 * otherwise stores t in the write half and records the index.
	 */
	@Override
	public boolean add(T t)
	{
		if(!_allowAdd)
			throw new UnsupportedOperationException("add is not allowed");
		
		int ID = t.getArrayIndex();
		
		// May replace the write half with a larger array, so the returned reference is used rather
		// than an earlier one.
		T[] writeArray = ensureSpaceForID(ID);
				
		if (writeArray[ID] != null)
		{
			return false;
		}
		else
		{
			writeArray[ID] = t;
			recordModified(ID);
			return true;
		}
	}
	
	/**
	 * An index outside the write half is ignored; an in-range index is nulled and recorded even if
	 * the slot was already empty.
	 */
	@Override
	public void remove(int ID)
	{
		if(!_allowRemove)
			throw new UnsupportedOperationException("remove is not allowed");
		
		int writeIndex = _indexGetter.getWriteIndex();
		T[] writeArray = _data[writeIndex];
		if (ID >= 0 && ID < writeArray.length)
		{
			writeArray[ID] = null;
			recordModified(ID);
		}
		else
			return;
	}
	
	private void recordModified(int ID)
	{
		_modifiedBitSet.set(ID);
	}
	
	/**
	 * Grows only the write half. The extra amount passed is ID + _growIncrement - length, for
	 * example length 10, ID 12, increment 5 gives 7.
	 */
	private T[] ensureSpaceForID(int ID)
	{
		int writeIndex = _indexGetter.getWriteIndex();
		T[] writeArray = _data[writeIndex];
		if (ID < writeArray.length)
			return writeArray;
		else
		{
			_data[writeIndex] = (T[]) Utils.expandArray(writeArray, writeArray.length, ID + _growIncrement - writeArray.length);
			writeArray = _data[writeIndex];
			
			// Carries over the indexes already recorded so the pending merge still copies them
			// after the resize.
			BitSet newModifiedBitSet = new BitSet(writeArray.length);
			for(int i = _modifiedBitSet.nextSetBit(0); i >= 0; i = _modifiedBitSet.nextSetBit(i+1)) 
			{
				// operate on index i
				 newModifiedBitSet.set(i); 
			}
			
			_modifiedBitSet = newModifiedBitSet;

			return writeArray;
		}
	}
	
	/**
	 * Replaces both halves and the modified set, dropping all entries and any growth back to
	 * _initialSize.
	 */
	@Override
	public void clean()
	{
		initArray();
	}
	
	@Override
	public int getReadSize()
	{
		// Someone else set our buf indexes to the latest
		int readIndex = _indexGetter.getReadIndex();
		return _data[readIndex].length;
	}
	
	@Override
	public int getWriteSize()
	{
		// Someone else set our buf indexes to the latest
		int writeIndex = _indexGetter.getWriteIndex();
		return _data[writeIndex].length;
	}
	
	@Override
	public T[] getReadArray() {
		int readIndex = _indexGetter.getReadIndex();
		return _data[readIndex];
	}
	
	/**
	 * The caller's array becomes the read half as is, the write half gets a copy from
	 * Utils.copyArray, and the modified set is reset because the halves start out equal.
	 */
	@Override
	public void setReadWriteData(T[] data)
	{
		int readIndex = _indexGetter.getReadIndex();
		int writeIndex = _indexGetter.getWriteIndex();
		T[] writeArray = (T[]) Utils.copyArray(data);
		_data[readIndex] = data;
		_data[writeIndex] = writeArray;
		_modifiedBitSet = new BitSet(data.length);
	}
	
	@Override
	public int getReadIndex()
	{
		return _indexGetter.getReadIndex();
	}
	
	@Override
	public int getWriteIndex()
	{
		return _indexGetter.getWriteIndex();
	}
	
	/**
	 * Walks every slot of the array it was given, yielding null for empty slots rather than
	 * skipping them.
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
		private DoubleBufferIndexGetter _indexGetter;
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
		public DoubleBufferIndexGetter getIndexGetter()
		{
			return _indexGetter;
		}
		public void setIndexGetter(DoubleBufferIndexGetter indexGetter)
		{
			this._indexGetter = indexGetter;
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
	
	public DoubleBufferImpl(Config<T> config)
	{
		this(config.getType(), config.getInitialSize(), config.getGrowIncrement(), config.getIndexGetter(), 
			config.isAllowAdd(), config.isAllowRemove());
	}
}
